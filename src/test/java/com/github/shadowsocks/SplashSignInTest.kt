/*
 * Robolectric tests drive the splash and sign-in screens against the local API server from
 * ApiServer. Each test starts from freshApp, which clears static app state and points the API base
 * URL at the shared server. splashOpens launches the splash, waits for the activity it starts and
 * checks that the splash finishes. Sign-in tests first register a member over HTTP with post and
 * member, then type into the sign-in screen and check started intents, dialogs and AppPreference.
 */
package com.github.shadowsocks

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import apiserver.ApiServer
import com.android.volley.NetworkDispatcher
import com.github.shadowsocks.wpdnjs.activity.sign.`in`.SignInActivity
import com.github.shadowsocks.wpdnjs.activity.splash.SplashActivity
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kr.one.vpn.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Paths
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashSignInTest {
    @Before
    fun setUp() = freshApp()

    /**
     * Returns the class name of whatever the splash started. nextStarted keeps idling the main
     * looper until an intent is queued, and fails after 8 s if none comes.
     */
    private fun splashOpens(): String {
        val splash = launch<SplashActivity>().get()
        val next = nextStarted().component!!.className
        assertTrue(splash.isFinishing)
        return next
    }

    @Test
    fun splashOpensSignInOrMainByFirstStartAndStoredLogin() {
        // Counts live Volley NetworkDispatcher threads in the whole JVM, so the last check can
        // bound how many the four splash launches added.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }
        val before = dispatchers()
        // Preferences are fresh here, so a first start goes to sign-in.
        assertEquals(SignInActivity::class.java.name, splashOpens())
        AppPreference.setIsFirstStart(app, false)
        // Past the first start, but with no stored login, the splash still goes to sign-in.
        assertEquals(SignInActivity::class.java.name, splashOpens())
        AppPreference.setLoginIdx(app, "7")
        AppPreference.setSessionToken(app, "token")
        // The main screen opens only once both a login idx and a session token are stored.
        assertEquals(MainActivity::class.java.name, splashOpens())
        // recomset refuses a call without recom_idx, so the version check gets isResult false.
        AppPreference.setApiBaseUrl(app, api.baseUrl() + "/recomset?")
        // A refused version check does not stop a stored login from reaching the main screen.
        assertEquals(MainActivity::class.java.name, splashOpens())
        // The four checks share one request queue, whose four dispatcher threads start at most once.
        assertTrue(dispatchers() <= before + 4)
    }

    /**
     * Runs its own server on a free port that offers version 2.0.0 with the given lowest version.
     * It points the app at that server, waits for the update dialog and clicks the given button.
     * The finally block stops that server even when an assertion fails.
     */
    private fun updateDialog(lowest: String, button: Int): SplashActivity {
        val server = ApiServer.start(0, "2.0.0", lowest, "https://store.example/vpn", Paths.get("stubs/api-server/servers.json"))
        try {
            freshApp(server)
            val splash = launch<SplashActivity>().get()
            // The version check answers from a request thread, so the dialog appears only after
            // some polling of the main looper.
            waitFor("update dialog") { latestDialog() != null }
            assertTrue(dialogTexts().any { it.contains("2.0.0") })
            (latestDialog() as AlertDialog).getButton(button).performClick()
            // Runs the work the click posted, such as starting an activity or finishing, before
            // the caller checks the outcome.
            shadowOf(Looper.getMainLooper()).idle()
            return splash
        } finally {
            server.stop()
        }
    }

    @Test
    fun updateDialogOpensTheUpdateUrlAndCancelGoesOnOnlyWhenRecommended() {
        // With lowest at 1.0.0 the update is only recommended. The positive button opens the
        // update URL with ACTION_VIEW.
        updateDialog("1.0.0", DialogInterface.BUTTON_POSITIVE)
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://store.example/vpn", view.dataString)

        // Declining a recommended update lets the splash go on. No login is stored, so it goes to
        // sign-in.
        updateDialog("1.0.0", DialogInterface.BUTTON_NEGATIVE)
        assertEquals(SignInActivity::class.java.name, nextStarted().component!!.className)

        // Lowest 2.0.0 is above the app's 1.0.6, so declining finishes the splash and starts
        // nothing.
        val forced = updateDialog("2.0.0", DialogInterface.BUTTON_NEGATIVE)
        assertTrue(forced.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun qrButtonAppearsAfterSevenSeconds() {
        val button = launch<SplashActivity>().get().findViewById<View>(R.id.btn_splash_change_base_url)
        assertFalse(button.isShown)
        // The splash times the button with a java.util.Timer (a real thread), so this takes 7 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        // The 10 s limit gives the real 7 s timer room to fire.
        waitFor("QR button", 10_000) { button.visibility == View.VISIBLE }
    }

    /**
     * Sends a form-encoded POST in which values are URL-encoded and keys go as they are, then
     * parses the body as a JSON object. An error status makes inputStream throw, which fails the
     * test.
     */
    private fun post(path: String, vararg params: Pair<String, String>): JsonObject {
        val c = URL(api.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return c.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    /** Creates a member through the API and returns its id; the password is "secret1". */
    private fun member(): String {
        // nanoTime gives each call a new id, so a member left on the shared server by an earlier
        // test never clashes.
        val id = "user" + System.nanoTime()
        // The mobile number is the id's last nine characters. For example, "user1234567890123"
        // gives "567890123".
        val mobile = id.takeLast(9)
        // joinMember needs the authcode key and its SMS code as certifyNum. The test reads that
        // code back from the server with api.smsCode.
        val key = post("/joinSendAuthCode", "mobile_number" to mobile)["data"].asJsonObject["authcode"].asString
        post("/joinMember", "memberId" to id, "memberPw" to "secret1", "mobile" to mobile,
            "authcode" to key, "certifyNum" to api.smsCode(key))
        return id
    }

    /**
     * Fills both fields and taps sign-in without waiting, so each caller waits for the outcome it
     * expects.
     */
    private fun signIn(id: String, pw: String): SignInActivity {
        val screen = launch<SignInActivity>().get()
        screen.findViewById<EditText>(R.id.et_sign_in_input_id).setText(id)
        screen.findViewById<EditText>(R.id.et_sign_in_input_password).setText(pw)
        screen.findViewById<View>(R.id.btn_sign_in_request_sign_in).performClick()
        return screen
    }

    @Test
    fun signInWithGoodCredentialsStoresTheLoginAndOpensMainNowAndOnTheNextStart() {
        val screen = signIn(member(), "secret1")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(screen.isFinishing)
        // The stored login idx must parse as a positive number.
        assertTrue(AppPreference.getLoginIdx(app)!!.toInt() > 0)
        assertTrue(AppPreference.getSessionToken(app)!!.isNotEmpty())
        // Once the login is stored, a new splash skips sign-in.
        assertEquals(MainActivity::class.java.name, splashOpens())
    }

    @Test
    fun signInAlertsEmptyFieldsWithoutSendingAndShowsTheServerRefusal() {
        val id = member()
        // Each case leaves one field blank and expects that field's alert, shown with a single OK
        // button.
        for ((pair, alert) in listOf(("" to "secret1") to "Please enter your ID.", (id to "") to "Please enter your password.")) {
            val screen = signIn(pair.first, pair.second)
            assertEquals(listOf(alert, "OK"), dialogTexts())
            // The hidden loading view shows that no request was sent.
            assertFalse(screen.findViewById<View>(R.id.li_inc_loading_view).isShown)
        }

        // A wrong password reaches the server. Its refusal is shown in a dialog, nothing starts
        // and no session token is stored.
        signIn(id, "wrong")
        waitFor("server message") { "The password is incorrect." in dialogTexts() }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("", AppPreference.getSessionToken(app))
    }
}
