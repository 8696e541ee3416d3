/*
 * Checks the server list screens and the add and modify form against the Room table of VPN
 * servers. Each test seeds rows through dao, which runs a block on another thread and rethrows its
 * failure on the test thread. It then launches a screen and reads the rows after a forced layout
 * pass. The API list shows only rows that are not user-added and reloads them from the API, while
 * the user list shows only user-added rows. Picks are read back from the finishing activity's
 * result intent, and pressOk confirms dialogs.
 */
package com.github.shadowsocks

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.GetApiVpnListActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.UserAddVpnListActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.activity.UserAddVpnFormatActivity
import com.github.shadowsocks.wpdnjs.activity.qr.QrCameraActivity
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.dao.VpnServerDao
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity
import kr.one.vpn.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    @Before
    fun setUp() = freshApp()

    /**
     * The form fields in the order the form checks them, which both the alert loop and formTexts
     * rely on.
     */
    private val fields = listOf(R.id.et_user_add_vpn_format_input_title, R.id.et_user_add_vpn_format_input_ip,
        R.id.et_user_add_vpn_format_input_port, R.id.et_user_add_vpn_format_input_pw, R.id.et_user_add_vpn_format_input_method)

    /**
     * runCatching carries any exception back from the worker thread, and getOrThrow rethrows it
     * here, so a failing query fails the test with its own error.
     */
    private fun <T> dao(block: VpnServerDao.() -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching { AppRoomDatabase.getInstance(app).vpnServerDao().block() } }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    private fun server(id: Long, userAdd: Boolean, title: String) =
        VpnServerEntity(id, userAdd, "KR", title, "10.0.0.$id", 1000, "pw$id", "rc4-md5", 20)

    /** The rows the list shows (after a layout pass), each as its visible texts. */
    private fun rows(activity: Activity): List<List<String>> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_vpn_list)
        // The list is laid out at 1080 by 1920 so its rows become child views, each then read as
        // its list of visible texts.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    /**
     * Waits until the first text of each row, in order, equals names.
     */
    private fun waitRows(activity: Activity, vararg names: String) =
        waitFor("rows ${names.toList()}") { rows(activity).map { it[0] } == names.toList() }

    /**
     * Child views exist only after rows has laid the list out, so i indexes the rows on screen.
     */
    private fun row(activity: Activity, i: Int) = activity.findViewById<RecyclerView>(R.id.rv_vpn_list).getChildAt(i)

    private fun pickedItem(activity: Activity): VpnServerListItemDTO {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // !! fails the test if the result intent carries no select_vpn_item.
        return shadowOf(activity).resultIntent.getParcelableExtra("select_vpn_item")!!
    }

    /**
     * Clicks the positive button of the newest dialog, which must be an androidx AlertDialog for
     * the cast to hold.
     */
    private fun pressOk() = (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun formTexts(form: Activity) = fields.map { form.findViewById<EditText>(it).text.toString() }

    @Test
    fun apiListShowsStoredServersRefreshesFromApiAndReturnsTappedRow() {
        // One API server and one user server are stored, and the API list shows only the first.
        // select_vpn_unique_id 2 marks the server with id 2 once it appears.
        dao { insert(server(7, false, "Old Server")); insert(server(90000, true, "Mine")) }
        val intent = Intent(app, GetApiVpnListActivity::class.java).putExtra("select_vpn_unique_id", 2L)
        val controller = launch<GetApiVpnListActivity>(intent)
        val list = controller.get()
        waitRows(list, "Old Server")

        // pull refresh: the API rows replace the old ones, the user's server stays
        list.findViewById<SwipeRefreshLayout>(R.id.srf_vpn_list).let { srf ->
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srf)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // After the refresh, which calls the screen's listener read from the private mListener
        // field, the three API servers replace Old Server and Mine keeps its user-added row.
        waitRows(list, "Test Server A", "Test Server B", "Test Server C")
        assertEquals(listOf("Mine"), dao { selectAllByIsUserAdd(true) }.map { it.title })
        // Only the selected row has a third text, so rows with 3 texts pick out Test Server B, the
        // one with id 2.
        assertEquals(listOf(listOf("Test Server B", "JP", "✓ Selected")), rows(list).filter { it.size == 3 })

        // refresh button
        dao { deleteByIsUserAdd(false); insert(server(7, false, "Old Server")) }
        // Pausing and resuming reloads the list from the table and brings Old Server back before
        // the refresh button is tried.
        controller.pause().resume()
        waitRows(list, "Old Server")
        list.findViewById<View>(R.id.btn_vpn_list_refresh).performClick()
        waitRows(list, "Test Server A", "Test Server B", "Test Server C")

        // Tapping the second row returns Test Server B as a full item, including id 2, its
        // address, port, password and method.
        row(list, 1).performClick()
        assertEquals(VpnServerListItemDTO(false, false, 2, "JP", "Test Server B", 2L, "198.51.100.7", 8389,
            "test-password-b", "chacha20-ietf-poly1305", "none", 1000000), pickedItem(list))

        // A second list screen closes through its back arrow.
        val other = launch<GetApiVpnListActivity>(intent).get()
        other.findViewById<View>(R.id.iv_vpn_list_btn_back).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun userListOpensTheFormDeletesAfterAskingScansAndReturnsTappedRow() {
        // Two user servers surround one API server. The list shows only the user ones, and
        // select_vpn_unique_id 90001 marks Mine B.
        dao { insert(server(90000, true, "Mine A")); insert(server(5, false, "Api")); insert(server(90001, true, "Mine B")) }
        val list = launch<UserAddVpnListActivity>(Intent(app, UserAddVpnListActivity::class.java)
            .putExtra("select_vpn_unique_id", 90001L)).get()
        waitRows(list, "Mine A", "Mine B")
        assertEquals(listOf(false, true), rows(list).map { "✓ Selected" in it })

        // The add button opens an empty form whose method field is prefilled with aes-256-cfb. Row
        // 0's modify button opens the form filled from Mine A.
        list.findViewById<View>(R.id.btn_vpn_list_insert_user).performClick()
        val add = launch<UserAddVpnFormatActivity>(nextStarted()).get()
        assertEquals(listOf("", "", "", "", "aes-256-cfb"), formTexts(add))

        row(list, 0).findViewById<View>(R.id.btn_vpn_server_item_modify).performClick()
        val modify = launch<UserAddVpnFormatActivity>(nextStarted()).get()
        assertEquals(listOf("Mine A", "10.0.0.90000", "1000", "pw90000", "rc4-md5"), formTexts(modify))

        // Delete asks first. The table still holds both user servers until OK is pressed, and
        // afterwards only 90001 is left.
        row(list, 0).findViewById<View>(R.id.btn_vpn_server_item_delete).performClick()
        assertTrue("Delete this server?" in dialogTexts())
        assertEquals(2, dao { selectAllByIsUserAdd(true) }.size)
        pressOk()
        waitRows(list, "Mine B")
        assertEquals(listOf(90001L), dao { selectAllByIsUserAdd(true) }.map { it.id })

        // QR: asks for the camera, then opens the scanner once granted
        list.findViewById<View>(R.id.btn_vpn_list_call_qr).performClick()
        val asked = shadowOf(list).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(QrCameraActivity::class.java.name, nextStarted().component!!.className)

        // Row 0 is now Mine B, so the pick returns id 90001.
        row(list, 0).performClick()
        assertEquals(90001L, pickedItem(list).id)
    }

    @Test
    fun formAlertsTheFirstEmptyFieldTogglesPasswordAndAddsWithId90000WhenNoServerIsYourOwn() {
        // Only an API server (id 24) exists, so no server counts as the user's own.
        dao { insert(server(24, false, "Api")) }
        val list = launch<UserAddVpnListActivity>().get()
        list.findViewById<View>(R.id.btn_vpn_list_insert_user).performClick()
        val form = launch<UserAddVpnFormatActivity>(nextStarted()).get()
        val pw = form.findViewById<EditText>(R.id.et_user_add_vpn_format_input_pw)
        form.findViewById<View>(R.id.btn_user_add_vpn_format_password_show).apply {
            // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128). The show button
            // switches the field to plain 1 and back.
            assertEquals(129, pw.inputType)
            performClick(); assertEquals(1, pw.inputType)
            performClick(); assertEquals(129, pw.inputType)
        }

        // Clearing the prefilled method leaves all five fields empty. Each press of save then
        // alerts the first empty field and focuses it, and the loop fills that field before the
        // next press.
        form.findViewById<EditText>(fields[4]).setText("")
        val alerts = listOf("Please enter a server name.", "Please enter the server address.", "Please enter the port.",
            "Please enter the password.", "Please enter the encryption method.")
        val values = listOf("Home", "203.0.113.5", "8388", "secret", "aes-256-gcm")
        for (i in fields.indices) {
            form.findViewById<View>(R.id.btn_user_add_vpn_format_modify).performClick()
            assertTrue(alerts[i] in dialogTexts())
            assertTrue(form.findViewById<EditText>(fields[i]).isFocused)
            latestDialog()!!.dismiss()
            form.findViewById<EditText>(fields[i]).setText(values[i])
        }
        // A port that no Int holds gets the port's alert too.
        form.findViewById<EditText>(fields[2]).setText("99999999999")
        form.findViewById<View>(R.id.btn_user_add_vpn_format_modify).performClick()
        assertTrue(alerts[2] in dialogTexts())
        assertTrue(form.findViewById<EditText>(fields[2]).isFocused)
        latestDialog()!!.dismiss()
        form.findViewById<EditText>(fields[2]).setText(values[2])
        // With a valid port the form asks to add the server. After OK it closes and stores it.
        form.findViewById<View>(R.id.btn_user_add_vpn_format_modify).performClick()
        assertTrue("Add this server?" in dialogTexts())
        pressOk()
        waitFor("form closed") { form.isFinishing }
        // The saved row gets id 90000, the number used when no user server exists; API ids such as
        // 24 do not count.
        val saved = dao { selectAllByIsUserAdd(true) }.single()
        assertEquals(listOf(90000L, "Home", "203.0.113.5", 8388, "secret", "aes-256-gcm"),
            listOf(saved.id, saved.title, saved.ip, saved.port, saved.password, saved.method))
    }

    @Test
    fun serversInADatabaseAtTheDeclaredVersion2AreListed() {
        // A user server is stored and the database closed. The file's user_version is then set to
        // 2 through plain SQLiteDatabase, and a fresh app must still list the server.
        dao { insert(server(90000, true, "Mine")) }
        AppRoomDatabase.getInstance(app).close()
        SQLiteDatabase.openDatabase(app.getDatabasePath("vpn_manage_release.db").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.version = 2 }
        freshApp()
        waitRows(launch<UserAddVpnListActivity>().get(), "Mine")
    }

    @Test
    fun formUpdatesTheStoredRowAndNumbersANewServerAfterTheLastId() {
        // User server 90005 and API server 25 are stored, and only Mine is listed.
        dao { insert(server(90005, true, "Mine")); insert(server(25, false, "Api")) }
        val list = launch<UserAddVpnListActivity>().get()
        waitRows(list, "Mine")

        row(list, 0).findViewById<View>(R.id.btn_vpn_server_item_modify).performClick()
        val modify = launch<UserAddVpnFormatActivity>(nextStarted()).get()
        // Renaming and changing the port, then confirming, must update row 90005 in place: it
        // equals the seeded row with the new title, port 9000 and idx 1.
        modify.findViewById<EditText>(fields[0]).setText("Renamed")
        modify.findViewById<EditText>(fields[2]).setText("9000")
        modify.findViewById<View>(R.id.btn_user_add_vpn_format_modify).performClick()
        assertTrue("Save the changes to this server?" in dialogTexts())
        pressOk()
        waitFor("modify closed") { modify.isFinishing }
        assertEquals(server(90005, true, "Renamed").copy(port = 9000, idx = 1), dao { selectByDId(90005) })

        list.findViewById<View>(R.id.btn_vpn_list_insert_user).performClick()
        val add = launch<UserAddVpnFormatActivity>(nextStarted()).get()
        // The new server fills only the first four fields and keeps the prefilled method. It gets
        // id 90006, one past the last user id 90005, and API id 25 is ignored.
        listOf("New", "203.0.113.9", "443", "pw").forEachIndexed { i, v -> add.findViewById<EditText>(fields[i]).setText(v) }
        add.findViewById<View>(R.id.btn_user_add_vpn_format_modify).performClick()
        pressOk()
        waitFor("add closed") { add.isFinishing }
        assertEquals(listOf(90005L, 90006L), dao { selectAllByIsUserAdd(true) }.map { it.id })
    }
}
