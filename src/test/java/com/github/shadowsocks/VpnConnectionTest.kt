/*
 * Robolectric tests cover the VPN connection screen opened from a signed-in main screen, with Core
 * standing in as the engine. setUp resets static state and signs in a new member.
 * openConnectionScreen sets the main and connectionIntent fields, so any test that reads them must
 * call it first. Every controller the tests open is collected in opened and destroyed after each
 * test.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.shadowsocks.bg.BaseService.State
import com.github.shadowsocks.wpdnjs.activity.connection.VpnConnectionActivity
import kr.one.vpn.android.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VpnConnectionTest {
    /**
     * Controllers that tearDown destroys, which keeps screens from one test out of the next.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private lateinit var main: MainActivity
    /**
     * Kept so the connection screen's result can be handed back to main by hand.
     */
    private lateinit var connectionIntent: Intent

    @Before
    fun setUp() {
        freshApp()
        signInNewMember()
    }

    @After
    fun tearDown() = opened.forEach { it.destroy() }

    /** Connects from a live main screen and opens the connection screen it starts. */
    private fun openConnectionScreen(): VpnConnectionActivity {
        main = launch<MainActivity>().also { opened += it }.get()
        // The connect button is pressed only once the main screen has loaded its server list and
        // shows Test Server A.
        waitFor("first server") { main.name == "Test Server A" }
        main.click(R.id.iv_main_vpn_on)
        // Robolectric does not start the recorded intent itself. It is launched by hand so the
        // connection screen gets exactly the extras main put in.
        connectionIntent = nextStarted()
        return launch<VpnConnectionActivity>(connectionIntent).also { opened += it }.get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Checks that the disconnect question is in the showing dialog, then clicks the given button.
     */
    private fun askedThenAnswer(screen: Activity, button: Int) {
        assertTrue(dialogTexts().contains(screen.getString(R.string.connect_ask_disconnect)))
        (latestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun recreatedWithoutTheMainScreenCloses() {
        // Launched alone, with no main screen behind it, the screen finishes at once.
        assertTrue(launch<VpnConnectionActivity>().also { opened += it }.get().isFinishing)
    }

    @Test
    fun showsServerAndRatesAndSwitchesServer() {
        val screen = openConnectionScreen()
        assertEquals("Test Server A", screen.text(R.id.btn_vpn_connection_list))
        // Half a second of looper time lets the rate display update. Both totals then read 0 B/S.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("0 B/S", "0 B/S"), listOf(screen.text(R.id.tv_vpn_connection_rx_total), screen.text(R.id.tv_vpn_connection_tx_total)))

        screen.click(R.id.btn_vpn_connection_list)
        val list = nextStarted()
        // The server list is asked for with the current server's unique id, 1.
        assertEquals(listOf("GetApiVpnListActivity", 1L), listOf(list.component!!.className.substringAfterLast('.'), list.getLongExtra("select_vpn_unique_id", -1)))
        // Returning testServerB updates the label and makes the engine reload with that server.
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, Intent().putExtra("select_vpn_item", testServerB))
        assertEquals("Test Server B", screen.text(R.id.btn_vpn_connection_list))
        waitFor("engine on server B") { Core.profile?.host == "198.51.100.7" && Core.state == State.Connected }
    }

    @Test
    fun backAndDisconnectAskFirstAndOkStopsTheEngine() {
        val screen = openConnectionScreen()
        screen.onBackPressed()
        askedThenAnswer(screen, DialogInterface.BUTTON_NEGATIVE)
        waitFor { latestDialog() == null }
        // Declining the question dismisses the dialog and keeps the screen.
        assertFalse(screen.isFinishing)

        screen.click(R.id.btn_vpn_connection_disconnect)
        askedThenAnswer(screen, DialogInterface.BUTTON_POSITIVE)
        waitFor("closed") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Robolectric does not pass results between activities, so main gets RESULT_OK by hand,
        // and main then stops the engine.
        shadowOf(main).receiveResult(connectionIntent, Activity.RESULT_OK, null)
        waitFor("stopped") { Core.state == State.Stopped }
    }

    @Test
    fun byteCalculationScalesByUnit() {
        // Built without setup, so no lifecycle runs. byteCalculation needs only the instance.
        val screen = Robolectric.buildActivity(VpnConnectionActivity::class.java).get()
        // Values below 1024 stay in bytes with a grouping comma. 1536 / 1024 gives 1.5 KB/S, and
        // 1572864 / 1048576 gives 1.5 MB/S.
        val cases = mapOf("0" to "0 B/S", "1023" to "1,023 B/S", "1024" to "1 KB/S", "1536" to "1.5 KB/S",
            "1048576" to "1 MB/S", "1572864" to "1.5 MB/S")
        assertEquals(cases, cases.mapValues { screen.byteCalculation(it.key) })
    }
}
