/*
 * The start command's host, standing in for a device (Robolectric runs the app here): starts the
 * API replacement on a free loopback port, points the app at it through the app's own scheme link,
 * then starts the app the way the launcher does and prints each screen that opens with the texts
 * it shows. Run it with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = ApiServer.start(0, "1.0.6", "1.0.0", null, Paths.get("stubs/api-server/servers.json"))
        try {
            val baseUrl = Base64.encodeToString(server.baseUrl().toByteArray(), Base64.NO_WRAP)
            run(Intent(Intent.ACTION_VIEW, Uri.parse("vpnapp://link").buildUpon()
                .appendQueryParameter("action", "change_api_base_url")
                .appendQueryParameter("base_url", baseUrl).build()))
            run(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        } finally {
            server.stop()
        }
    }

    /** Opens the intent's screen, then every screen the app opens after it, until it settles. */
    private fun run(first: Intent) {
        var intent: Intent? = first
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component?.className ?: app.packageManager
                .queryIntentActivities(intent, 0).first().activityInfo.name) as Class<Activity>
            val controller = Robolectric.buildActivity(screen, intent)
            // Each screen is opened as from the app itself: the scheme link as its own QR scan
            // opens it, which is what lets that link change the API server.
            shadowOf(controller.get()).setCallingPackage(app.packageName)
            val activity = controller.setup().get()
            intent = settle()
            println("== ${screen.simpleName}")
            texts(activity.window.decorView).forEach { println("   $it") }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                texts(dialog.window!!.decorView).forEach { println("   [dialog] $it") }
            }
        }
    }

    /** Lets the app's requests and posted work run; returns the next screen it opens, if any. */
    private fun settle(): Intent? {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
