/*
 * Drives the app's screens under Robolectric and checks what each one shows, stores, returns or
 * starts, from the per-app list and options to push notifications, the quick toggle and the QR
 * flow. setUp calls freshApp before every test. Each test then launches one screen, acts on its
 * views and reads the outcome from shadows, preferences or the Room database. Database calls go
 * through bg, which runs them on another thread and joins it before the test moves on. Fake apps
 * come from installLauncherApps, and list rows become readable only after rows forces a layout
 * pass.
 */
package com.github.shadowsocks

import android.Manifest
import android.app.*
import android.content.*
import android.content.pm.*
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.InputType
import android.text.SpannableString
import android.view.View
import android.widget.*
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.wpdnjs.activity.findpw.FindPwActivity
import com.github.shadowsocks.wpdnjs.activity.individual.IndividualAppListActivity
import com.github.shadowsocks.wpdnjs.activity.info.InfoActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.GetApiVpnListActivity
import com.github.shadowsocks.wpdnjs.activity.main.list.useradd.UserAddVpnListActivity
import com.github.shadowsocks.wpdnjs.activity.option.OptionActivity
import com.github.shadowsocks.wpdnjs.activity.qr.QrCameraActivity
import com.github.shadowsocks.wpdnjs.activity.scheme.SchemeActivity
import com.github.shadowsocks.wpdnjs.activity.select.SelectAppListActivity
import com.github.shadowsocks.wpdnjs.activity.select.data.FaviconDatabase
import com.github.shadowsocks.wpdnjs.activity.sign.`in`.SignInActivity
import com.github.shadowsocks.wpdnjs.activity.sign.up.SignUpActivity
import com.github.shadowsocks.wpdnjs.activity.splash.SplashActivity
import com.github.shadowsocks.wpdnjs.activity.test.BtnActivity
import com.github.shadowsocks.wpdnjs.activity.webview.*
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.fcm.MyFireBaseMessagingService
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity
import com.google.firebase.messaging.RemoteMessage
import com.google.zxing.client.android.Intents
import com.sun.net.httpserver.HttpServer
import kr.one.vpn.android.R
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun setUp() = freshApp()

    /**
     * Runs work on a new thread and joins it, so the caller gets the result only after the work
     * has finished. If work throws, the exception stays on that thread, r stays null and r!!
     * throws NullPointerException instead. A work that returns null fails the same way.
     */
    private fun <T> bg(work: () -> T): T { var r: T? = null; Thread { r = work() }.apply { start(); join() }; return r!! }
    private fun dao() = AppRoomDatabase.getInstance(app)!!.individualAppDao()
    /**
     * Package names of all stored per-app rows, e.g. {test.app.zeta} right after the first test's
     * insert.
     */
    private fun stored() = bg { dao().selectAll().map { it.packageName }.toSet() }

    /**
     * Installs one fake launcher app per label, named test.app. plus the lowercased label, so
     * "Beta" becomes test.app.beta while its shown label keeps its case.
     */
    private fun installLauncherApps(vararg labels: String) = labels.forEach { label ->
        val pkg = "test.app.${label.lowercase()}"
        val pm = shadowOf(app.packageManager)
        // Gives both this app and the new package an icon in the shadow package manager, so an
        // icon lookup for either one finds a drawable.
        pm.setApplicationIcon(app.packageName, ColorDrawable())
        pm.setApplicationIcon(pkg, ColorDrawable())
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            // A styled label, as some apps have.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = SpannableString(label) }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        // The MAIN action with the LAUNCHER category lets a query for launchable activities find
        // the package; without the filter only the bare package would exist.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** The rows' views [id] after a layout pass. */
    private fun rows(rv: RecyclerView, id: Int): List<TextView> {
        // Waits until the screen has set an adapter, since a RecyclerView without one lays out no
        // rows.
        waitFor("rows") { rv.adapter != null }
        // Measures and lays out an exact 4000 by 4000 pixel box so the RecyclerView binds its rows
        // into child views; only rows that fit in that box become children and are returned.
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 4000, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById(id) }
    }

    /**
     * Zeta is stored as selected before the screen opens, so it must come first and checked. Beta
     * then precedes alpha, the order a case-sensitive comparison gives because 'B' sorts before
     * 'a'.
     */
    @Test
    fun perAppListLoadsStoredFirstAndStoresSwitches() {
        installLauncherApps("alpha", "Beta", "Zeta")
        bg { dao().insert(IndividualAppEntity("test.app.zeta", true)) }
        val a = launch<IndividualAppListActivity>().get()
        // The loading dialog is taken right after launch; once the rows appear it must no longer
        // be showing.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(texts(loading.window!!.decorView).contains(app.getString(R.string.favicon_app_list_dialog_msg_find_apps)))
        val rv = a.findViewById<RecyclerView>(R.id.rv_individual_app_list)
        fun shown() = rows(rv, R.id.sw_individual_app_title).map { it as Switch }
        assertEquals(listOf("Zeta" to true, "Beta" to false, "alpha" to false), shown().map { it.text.toString() to it.isChecked })
        assertFalse(loading.isShowing)

        // search keeps selected rows and filters the rest by name, ignoring case; the bulk buttons act on shown rows
        a.toolBarSearchView.setQuery("ALP", false)
        // With the query ALP, Beta is hidden, Zeta stays because it is selected, and alpha matches
        // despite its case.
        assertEquals(listOf("Zeta", "alpha"), shown().map { it.text.toString() })
        // Select all checks only the two shown rows, so the store holds zeta and alpha but not
        // beta. Unselect all then clears both, Zeta included.
        a.findViewById<View>(R.id.btn_individual_select_all).performClick()
        waitFor("all checked") { shown().all { it.isChecked } }
        assertEquals(setOf("test.app.zeta", "test.app.alpha"), stored())
        a.findViewById<View>(R.id.btn_individual_un_select_all).performClick()
        waitFor("none checked") { shown().none { it.isChecked } }
        assertEquals(emptySet<String>(), stored())

        // An empty query shows every row again; one click on Beta stores its package and a second
        // click removes it.
        a.toolBarSearchView.setQuery("", false)
        val beta = shown().single { it.text.toString() == "Beta" }
        beta.performClick()
        waitFor("beta stored") { stored() == setOf("test.app.beta") }
        beta.performClick()
        waitFor("beta deleted") { stored().isEmpty() }
    }

    @Test
    fun perAppApplyRadioAndHome() {
        val a = launch<IndividualAppListActivity>().get()
        // On a fresh install the not-apply radio starts checked.
        assertTrue(a.findViewById<RadioButton>(R.id.rb_individual_select_app_not_apply).isChecked)
        a.findViewById<RadioButton>(R.id.rb_individual_select_app_apply).performClick()
        assertFalse(AppPreference.isIndividualSelectAppApply(app))
        a.findViewById<RadioButton>(R.id.rb_individual_select_app_not_apply).performClick()
        assertTrue(AppPreference.isIndividualSelectAppApply(app))
        // The toolbar's home item closes the screen.
        shadowOf(a).clickMenuItem(android.R.id.home)
        assertTrue(a.isFinishing)
    }

    @Test
    fun optionsStoreBypassAndReportOnlyAnEndChange() {
        // With the bypass setting stored as on, the switch opens checked. Two clicks bring it back
        // to where it began, so the back press reports RESULT_CANCELED because nothing changed in
        // the end.
        AppPreference.setByPassMainLandChina(app, true)
        var a = launch<OptionActivity>().get()
        var sw = a.findViewById<SwitchCompat>(R.id.sc_option_bypass_mainland_china)
        assertTrue(sw.isChecked)
        sw.performClick(); sw.performClick()
        a.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)

        // On a second launch one click turns the setting off in the preferences at once, and the
        // home button then returns RESULT_OK and finishes.
        a = launch<OptionActivity>().get()
        sw = a.findViewById(R.id.sc_option_bypass_mainland_china)
        sw.performClick()
        assertFalse(AppPreference.isByPassMainLandChina(app))
        a.findViewById<View>(R.id.iv_option_home_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun infoShowsVersionAndHomeCloses() {
        val a = launch<InfoActivity>().get()
        // The version text must equal versionName from this app's own package info.
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName,
            a.findViewById<TextView>(R.id.tv_info_version_code).text.toString())
        a.findViewById<View>(R.id.iv_info_home_btn).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun findPwShowButtonTogglesMasking() {
        val a = launch<FindPwActivity>().get()
        val field = a.findViewById<EditText>(R.id.et_find_pw_input_password)
        val show = a.findViewById<View>(R.id.btn_find_pw_password_show)
        // Drawables are compared through constantState, since getDrawable returns a new object on
        // each call while drawables of one resource share their state.
        fun icon(id: Int) = app.getDrawable(id)!!.constantState
        show.performClick()
        // The first click shows the password as plain text (TYPE_CLASS_TEXT, value 1) with the
        // hide icon. The second restores the masked type, 1 or 128 giving 129, with the show icon.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType)
        assertEquals(icon(R.drawable.ic_pass_hide_24dp), show.background.constantState)
        show.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType)
        assertEquals(icon(R.drawable.ic_pass_show_24dp), show.background.constantState)
    }

    @Test
    fun favouritePickerStoresOnceAndReturnsOk() {
        // Two fake apps are installed, and the picker is opened twice, picking Beta each time.
        installLauncherApps("Zeta", "Beta")
        repeat(2) { time ->
            val a = launch<SelectAppListActivity>().get()
            val rows = rows(a.findViewById(R.id.rv_select_app_list), R.id.tv_safevisit_app_title)
            // The rows list this app's own name together with Beta and Zeta, in sorted order.
            assertEquals(listOf(app.getString(R.string.app_name), "Beta", "Zeta").sorted(), rows.map { it.text.toString() })
            (rows.first { it.text.toString() == "Beta" }.parent as View).performClick()
            assertTrue(a.isFinishing)
            // The first pick returns RESULT_OK. Picking the same app again returns
            // RESULT_CANCELED, and afterwards the database holds Beta only once.
            assertEquals(if (time == 0) Activity.RESULT_OK else Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        }
        assertEquals(listOf("test.app.beta"), FaviconDatabase.instance.selectFaviconInfoList().map { it.packageName })
    }

    @Test
    fun pushPostsNormalAndPictureNotificationsEachOpeningItsOwnUrl() {
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
        // Port 0 lets the system choose a free port, read back later through server.address.port.
        // The finally block stops the server even when an assertion fails.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/p.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { b -> b.write(png) } }
            start()
        }
        val nm = app.getSystemService(NotificationManager::class.java)
        val service = Robolectric.setupService(MyFireBaseMessagingService::class.java)
        // Sends one push and returns the single notification it adds, after checking that
        // notification's title and text.
        fun push(type: String, image: String?, url: String): Notification {
            // The notification id comes from the clock's milliseconds, so each push gets its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7))
            // The real clock moves on too, not only the shadow looper's, so two pushes in a row
            // never share a millisecond whichever clock the service reads.
            Thread.sleep(7)
            // Notifications already posted are kept, so the new one can be found as the
            // difference.
            val before = shadowOf(nm).allNotifications.toList()
            // With an image URL this appends the raw text ,"image_url":"URL" after click_url in
            // the JSON; without one it appends nothing.
            val img = image?.let { ""","image_url":"$it"""" } ?: ""
            service.onMessageReceived(RemoteMessage("sender", mapOf("message" to
                """{"push_type":"$type","title":"Hello","text":"News","click_url":"$url"$img}""")))
            // The picture push fetches its image over HTTP, so waitFor gets the larger limit of
            // 15000.
            waitFor("notification", 15000) { shadowOf(nm).allNotifications.size > before.size }
            // single() fails if the push posted no notification or more than one.
            val n = (shadowOf(nm).allNotifications - before).single()
            assertEquals("Hello" to "News", n.extras.getString(Notification.EXTRA_TITLE) to n.extras.getString(Notification.EXTRA_TEXT))
            return n
        }
        try {
            // A message with an empty data map must post nothing.
            service.onMessageReceived(RemoteMessage("sender", emptyMap()))
            assertEquals("a push with no data posts nothing", 0, shadowOf(nm).allNotifications.size)
            val normal = push("normal", null, "https://example.test/c1")
            assertFalse(normal.extras.containsKey(Notification.EXTRA_PICTURE))
            val picture = push("image", "http://127.0.0.1:${server.address.port}/p.png", "https://example.test/c2")
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE))
            // An image push without an image URL still posts a notification, just without a
            // picture.
            val fallback = push("image", null, "https://example.test/c3")
            assertFalse(fallback.extras.containsKey(Notification.EXTRA_PICTURE))
            // Each content intent is sent in turn and must open MainActivity with its own URL in
            // push_click_url, so the three pending intents must not overwrite one another.
            for ((n, url) in listOf(normal to "c1", picture to "c2", fallback to "c3")) {
                n.contentIntent.send()
                val open = nextStarted()
                assertEquals(MainActivity::class.java.name, open.component!!.className)
                assertEquals("https://example.test/$url", open.getStringExtra("push_click_url"))
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun quickToggleMakesShortcut() {
        // Created for ACTION_CREATE_SHORTCUT, the activity returns RESULT_OK with the quick toggle
        // label as the shortcut's name.
        val made = Robolectric.buildActivity(QuickToggleShortcut::class.java,
            Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(made).resultCode)
        assertEquals(app.getString(R.string.quick_toggle), shadowOf(made).resultIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
    }

    @Test
    fun quickToggleInAFreshProcessTogglesTheServerPickedWithTheVpnOff() {
        val controller = launch<MainActivity>()
        val main = controller.get()
        val shown = main.findViewById<TextView>(R.id.tv_main_select_server)
        // MainActivity first shows Test Server A and hands it to Core as the profile. The fetched
        // list must then hold 3 servers that are not user-added.
        waitFor("server A") { shown.text == "Test Server A" && Core.profile?.name == "Test Server A" }
        waitFor("fetched list") { bg { AppRoomDatabase.getInstance(app).vpnServerDao().selectAllByIsUserAdd(false).size } == 3 }
        // Tapping the server name starts the picker. Feeding back testServerB as its result must
        // hand that server's host to Core while the VPN stays Stopped.
        shown.performClick()
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, Intent().putExtra("select_vpn_item", testServerB))
        waitFor("server B handed over") { Core.profile?.host == "198.51.100.7" }
        assertEquals(BaseService.State.Stopped, Core.state)
        controller.destroy()

        // A fresh process: the engine's memory is gone, and it starts from what it stored.
        Core::class.java.getDeclaredField("profile").apply { isAccessible = true }.set(null, null)
        // After this re-init the shortcut must act on the server that was picked, not on a profile
        // kept in memory.
        Core.init(app, MainActivity::class)
        for (expected in listOf(BaseService.State.Connected, BaseService.State.Stopped)) {
            val a = Robolectric.buildActivity(QuickToggleShortcut::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            assertEquals(expected, Core.state)
            assertEquals("198.51.100.7" to 8389, Core.profile!!.host to Core.profile!!.remotePort)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun testScreenButtonsOpenTheirScreensAlertAndToast() {
        val a = launch<BtnActivity>().get()
        // Each button must start the screen paired with it, read from the shadow application's
        // queue of started activities.
        for ((button, target) in listOf(R.id.btn_start_btn to SplashActivity::class, R.id.btn_main_btn to MainActivity::class,
                R.id.btn_sign_up_btn to SignUpActivity::class, R.id.btn_sign_in to SignInActivity::class,
                R.id.btn_find_pw to FindPwActivity::class, R.id.btn_vpn_list to GetApiVpnListActivity::class,
                R.id.btn_call_title_webview to WebViewWithTitleBarActivity::class,
                R.id.btn_call_non_title_webview to WebViewWithNoneTitleBarActivity::class)) {
            a.findViewById<View>(button).performClick()
            assertEquals(target.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // The SMS button starts an intent with the SMS MIME type, not a class in this app.
        a.findViewById<View>(R.id.btn_call_sms).performClick()
        assertEquals("vnd.android-dir/mms-sms", shadowOf(app).nextStartedActivity.type)
        a.findViewById<View>(R.id.btn_call_toast).performClick()
        assertEquals("test Toast", ShadowToast.getTextOfLatestToast())
        // The alert shows its title and content. Pressing its positive button
        // (android.R.id.button1) must then raise a toast with the expected text.
        a.findViewById<View>(R.id.btn_call_alert).performClick()
        assertTrue(dialogTexts().containsAll(listOf("AlertDialog Title", "AlertDialog Content")))
        latestDialog()!!.findViewById<View>(android.R.id.button1).performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "예를 선택했습니다." }
    }

    @Test
    fun qrScanFromSplashOpensScannedLinkAndDeniedCameraOpensNothing() {
        // The camera is granted up front so the scan button can start the scanner without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val splash = launch<SplashActivity>().get()
        val button = splash.findViewById<View>(R.id.btn_splash_change_base_url)
        // The QR button only becomes visible after a while, so waitFor gets the long limit of
        // 12000.
        waitFor("QR button", 12000) { button.visibility == View.VISIBLE }
        button.performClick()
        // The splash screen may start other screens too, so started intents are taken one by one
        // until the scanner's. generateSequence ends at the first null, so first throws if the
        // scanner never started.
        val scan = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == QrCameraActivity::class.java.name }
        // Drains the rest of the queue, so the later null checks see only what the scan results
        // start.
        while (shadowOf(app).nextStartedActivity != null) Unit

        // A cancelled scan opens nothing. An OK scan with a vpnapp link opens it with ACTION_VIEW,
        // and the package manager resolves that link to SchemeActivity.
        shadowOf(splash).receiveResult(scan, Activity.RESULT_CANCELED, Intent())
        assertNull(shadowOf(app).nextStartedActivity)
        val link = "vpnapp://link?action=x"
        shadowOf(splash).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, link))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to link, opened.action to opened.dataString)
        assertEquals(SchemeActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        // Scanned text that no app views opens nothing.
        shadowOf(app).checkActivities(true)
        shadowOf(splash).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "4006381333931"))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(app).checkActivities(false)

        // With the camera denied, the user list's QR button asks for the permission, and a denied
        // answer starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val servers = launch<UserAddVpnListActivity>().get()
        servers.findViewById<View>(R.id.btn_vpn_list_call_qr).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(servers).lastRequestedPermission.requestedPermissions.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).nextStartedActivity.action)
        servers.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
