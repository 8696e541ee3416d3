package com.github.shadowsocks

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconDatabase
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Paths

/** One API replacement for the whole run, on a free loopback port. */
val api: ApiServer by lazy { ApiServer.start(0, "1.0.6", "1.0.0", null, Paths.get("stubs/api-server/servers.json")) }

val app get() = RuntimeEnvironment.getApplication()

/**
 * Clears what the app keeps in static state from an earlier test's application, and points the
 * app at the API replacement (or at [server]).
 */
fun freshApp(server: ApiServer = api) {
    for ((owner, field) in listOf(AppRoomDatabase::class.java to "INSTANCE", FaviconDatabase::class.java to "cachedInstance")) {
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    Core.stopService()
    Core.profile = null
    BaseNativeActivity.mainActivity = null
    BaseNativeActivity.isShowVpnConnectionActivity = false
    AppPreference.setApiBaseUrl(app, server.baseUrl())
}

/** Runs the main looper while background work (requests, Room threads) goes on, until [condition]. */
fun waitFor(what: String = "condition", timeoutMs: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Waits for the next activity the app starts. */
fun nextStarted(timeoutMs: Long = 8000): Intent {
    var intent: Intent? = null
    waitFor("a started activity", timeoutMs) { intent = shadowOf(app).nextStartedActivity; intent != null }
    return intent!!
}

inline fun <reified T : Activity> launch(intent: Intent = Intent(app, T::class.java)): ActivityController<T> =
    Robolectric.buildActivity(T::class.java, intent).setup()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The texts shown in a view tree (a screen or a dialog). */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun dialogTexts(): List<String> = latestDialog()?.let { texts(it.window!!.decorView) } ?: emptyList()
