/*
 * Robolectric tests of the main screen against an API reached over HTTP at api.baseUrl(). Each
 * test starts from freshApp and a newly signed-up member, then opens MainActivity and waits with
 * waitFor until it loads servers, connects, opens other screens or handles results. Room calls go
 * through onWorker. Every activity controller that is opened is kept, so tearDown can destroy it.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.shadowsocks.bg.BaseService.State
import com.github.shadowsocks.wpdnjs.activity.main.list.VpnServerListItemDTO
import com.github.shadowsocks.wpdnjs.activity.option.OptionActivity
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconDatabase
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconInfoDTO
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kr.one.vpn.android.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A member made through the API, stored as the sign-in screen stores a login. */
internal fun signInNewMember(): String {
    // Sends the pairs form-encoded in the body; setting doOutput makes HttpURLConnection use POST.
    // Only the reply's data object is returned, so a reply without it fails as soon as the caller
    // reads a field.
    fun post(path: String, vararg p: Pair<String, String>): JsonObject {
        val c = URL(api.baseUrl() + path).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { o -> o.write(p.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
    }
    // nanoTime makes the id differ on each run; its last nine characters double as the mobile
    // number, so m123456789012 gives 456789012.
    val id = "m" + System.nanoTime()
    val key = post("/joinSendAuthCode", "mobile_number" to id.takeLast(9))["authcode"].asString
    // The authcode from the first call is sent both as itself and, through api.smsCode, as
    // certifyNum.
    val data = post("/joinMember", "memberId" to id, "memberPw" to "pw1234", "authcode" to key,
        "certifyNum" to api.smsCode(key), "countryNumber" to "82", "mobile" to id.takeLast(9))
    AppPreference.setLoginIdx(app, data["login_idx"].asString)
    AppPreference.setSessionToken(app, data["session_token"].asString)
    return id
}

/**
 * A server the API list can contain; the drawer test hands it back from the server list screen and
 * expects "2" to be stored as the current server.
 */
internal val testServerB = VpnServerListItemDTO(false, false, 1, "JP", "Test Server B", 2, "198.51.100.7", 8389,
    "test-password-b", "chacha20-ietf-poly1305", "none", 20)


@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var memberId: String
    // Every controller opened in a test, destroyed in tearDown so that no activity outlives its
    // test.
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        freshApp()
        memberId = signInNewMember()
    }

    @After
    fun tearDown() = opened.forEach { it.destroy() }

    private fun openMain(intent: Intent = Intent(app, MainActivity::class.java)) =
        launch<MainActivity>(intent).also { opened += it }.get()

    // Runs work on a new thread and joins it. runCatching keeps any exception so getOrThrow raises
    // it on the test thread, and join makes the assigned result visible here.
    private fun <T> onWorker(work: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(work) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    // Done once the main screen's selected-server label shows the given name.
    private fun Activity.waitForServer(name: String) = waitFor("server $name") { text(R.id.tv_main_select_server) == name }
    // The short class name after the last dot, so com.example.OptionActivity gives OptionActivity.
    private fun Intent.screen() = component!!.shortClassName.substringAfterLast('.')

    @Test
    fun serverListReplacesApiRowsKeepsUserRowsAndPicksCurrentServer() {
        val dao = AppRoomDatabase.getInstance(app).vpnServerDao()
        // A user-added row that must survive when the API list replaces the non-user rows.
        onWorker { dao.insert(VpnServerEntity(99, true, "KR", "My Server", "203.0.113.5", 8000, "mine", "aes-256-gcm", 20)) }
        openMain().waitForServer("Test Server A")

        // A stored server is looked up in Room; the next list replaces its outdated row.
        onWorker { dao.deleteById(3); dao.insert(VpnServerEntity(3, false, "US", "Old C", "192.0.2.3", 1, "x", "aes-128-gcm", 20)) }
        // The current server id 3 points at the outdated row until the list arrives with the API's
        // own version of that server.
        AppPreference.setCurrentSelectVpn(app, "3")
        openMain().waitForServer("Test Server C")
        // Only ids 1, 2 and 3 remain among the API rows, so the old row with id 3 was not kept
        // next to the new one.
        assertEquals(listOf(1L, 2L, 3L), onWorker { dao.selectAllByIsUserAdd(false).map { it.id }.sorted() })
        assertEquals(listOf("My Server"), onWorker { dao.selectAllByIsUserAdd(true).map { it.title } })
    }

    @Test
    fun onConnectsAndOpensConnectionScreenWhoseOkStopsAsOffDoes() {
        val main = openMain().apply { waitForServer("Test Server A") }
        main.click(R.id.iv_main_vpn_on)
        waitFor("connected") { Core.state == State.Connected }
        // The profile carries the fields of Test Server A as the API listed it.
        Core.profile!!.run { assertEquals(listOf("192.0.2.10", 8388, "test-password-a", "aes-256-gcm"), listOf(host, remotePort, password, method)) }
        // Connecting also starts the connection screen.
        val connection = nextStarted()
        assertEquals("VpnConnectionActivity", connection.screen())
        assertTrue(!main.shown(R.id.iv_main_vpn_on) && main.shown(R.id.iv_main_vpn_off))

        // RESULT_OK coming back from the connection screen is expected to stop the VPN.
        shadowOf(main).receiveResult(connection, Activity.RESULT_OK, null)
        waitFor("stopped by the connection screen") { Core.state == State.Stopped && main.shown(R.id.iv_main_vpn_on) }
        main.click(R.id.iv_main_vpn_on)
        waitFor("connected again") { Core.state == State.Connected }
        main.click(R.id.iv_main_vpn_off)
        waitFor("stopped by off") { Core.state == State.Stopped }
        assertTrue(main.shown(R.id.iv_main_vpn_on) && !main.shown(R.id.iv_main_vpn_off))
    }

    @Test
    fun bypassAndPerAppChoicesReachTheProfileAndOptionChangeReconnects() {
        // One per-app entry that must appear in the profile's individual list.
        onWorker { AppRoomDatabase.getInstance(app).individualAppDao().insert(IndividualAppEntity("com.example.chat", true)) }
        AppPreference.setByPassMainLandChina(app, true)
        AppPreference.setIndividualSelectAppApply(app, false)
        val main = openMain().apply { waitForServer("Test Server A") }
        main.click(R.id.iv_main_vpn_on)
        waitFor("connected") { Core.state == State.Connected }
        // The bypass flag, per-app proxying and the stored package all reach the profile.
        Core.profile!!.run { assertEquals(listOf(true, true, listOf("com.example.chat")), listOf(bypassMainlandChina, proxyApps, individual)) }
        // Takes the connection screen's start, so the next call returns the option screen's
        // intent.
        nextStarted()

        main.click(R.id.tv_main_drawer_option)
        val optionIntent = nextStarted()
        val option = launch<OptionActivity>(optionIntent).also { opened += it }.get()
        // Turning the switch off and going back produces the option screen's result; handing that
        // result to main is expected to rebuild the profile and reconnect.
        option.click(R.id.sc_option_bypass_mainland_china)
        option.onBackPressed()
        shadowOf(main).receiveResult(optionIntent, shadowOf(option).resultCode, null)
        waitFor("reconnected without the bypass") { Core.profile?.bypassMainlandChina == false && Core.state == State.Connected }
    }

    @Test
    fun drawerOpensScreensShowsMemberIdAndServerChoiceApplies() {
        val main = openMain()
        waitFor("member id") { main.text(R.id.tv_main_drawer_member_id) == memberId }
        val items = mapOf(R.id.tv_main_drawer_server_list to "GetApiVpnListActivity", R.id.tv_main_drawer_user_server to "UserAddVpnListActivity",
            R.id.tv_main_drawer_individual to "IndividualAppListActivity", R.id.tv_main_drawer_option to "OptionActivity", R.id.tv_main_drawer_info to "InfoActivity")
        // mapValues clicks each item in the map's order and records which screen it opened;
        // equality means every item opened its own screen.
        assertEquals(items, items.mapValues { main.click(it.key); nextStarted().screen() })

        main.click(R.id.tv_main_drawer_server_list)
        // The chosen server comes back under select_vpn_item in the result intent.
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, Intent().putExtra("select_vpn_item", testServerB))
        main.waitForServer("Test Server B")
        assertEquals("2", AppPreference.getCurrentSelectVpn(app))
    }

    @Test
    fun pushTokenIsSentAndStoredAfterTheServerTakesIt() {
        // The token the Firebase library gives this test app; main is expected to store the same
        // value.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        openMain()
        waitFor("stored push token") { AppPreference.getPushToken(app) == token }
    }

    @Test
    fun favouriteAppIsAddedLaunchedAndRemovedAfterAsking() {
        val pkg = "com.example.fav"
        val launcher = ComponentName(pkg, "$pkg.Main")
        // Registers a fake installed app with a launcher activity and an icon, so the favourite
        // row can show it and start it.
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
            setApplicationIcon(pkg, ColorDrawable())
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val main = openMain()
        main.click(R.id.iv_main_favicon_add)
        val select = nextStarted()
        assertEquals("SelectAppListActivity", select.screen())
        // Adds the favourite straight to its database before RESULT_OK makes main reload the row.
        FaviconDatabase.instance.insertFaviconInfo(FaviconInfoDTO(0, pkg), object : FaviconDatabase.InsertListener {
            override fun result(status: FaviconDatabase.InsertListener.InsertStatus, extra: Any) = assertEquals("success", status.name)
        })
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, null)
        val row = main.findViewById<LinearLayout>(R.id.li_main_favicon_list)
        // Each favourite view carries its package name as its content description.
        assertEquals(listOf<CharSequence>(pkg), (0 until row.childCount).map { row.getChildAt(it).contentDescription })

        row.getChildAt(0).performClick()
        assertEquals(launcher, nextStarted().component)
        // A long press asks first; only the positive button removes the favourite, from both the
        // row and the database.
        row.getChildAt(0).performLongClick()
        assertTrue(dialogTexts().contains(main.getString(R.string.main_favicon_ask_delete)))
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("removed") { row.childCount == 0 }
        assertTrue(FaviconDatabase.instance.selectFaviconInfoList().isEmpty())
    }

    @Test
    fun recommendAndPushUrlExtrasAreHandled() {
        // Both extras are given at launch: the push URL opens the titled web view, and the
        // recommend code is saved and confirmed in a dialog.
        openMain(Intent(app, MainActivity::class.java).putExtra("recommend_info", "R77").putExtra("push_click_url", "https://news.example/1"))
        nextStarted().run { assertEquals(listOf("WebViewWithTitleBarActivity", "https://news.example/1"), listOf(screen(), getStringExtra("web_view_url"))) }
        waitFor("recommend stored") { AppPreference.getRecommendIdx(app) == "R77" && dialogTexts().contains("Recommend code registered.") }

        // newIntent on the screen that is already open must also open a web view for the new push
        // URL.
        opened[0].newIntent(Intent(app, MainActivity::class.java).putExtra("push_click_url", "https://news.example/2"))
        assertEquals("https://news.example/2", nextStarted().getStringExtra("web_view_url"))
    }
}
