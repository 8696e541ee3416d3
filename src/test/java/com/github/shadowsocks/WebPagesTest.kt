/*
 * Robolectric tests cover the titled and untitled web-view screens and the JavaScript bridge they
 * register. Screens are launched with the extras web_view_url, webview_title and on_resume.
 * Robolectric's WebView shadow then gives the last loaded URL, the reload count, the clients and
 * the bridge object. The tests call the WebViewClient, WebChromeClient and bridge directly, as a
 * page would, and read the effects from started intents, dialogs, toasts and the loaded URL.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.*
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithNoneTitleBarActivity
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithTitleBarActivity
import com.github.shadowsocks.wpdnjs.data.AppPreference
import kr.one.vpn.android.R
import net.free.sound.android.comm.webview.UniWebViewBridge
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @Before
    fun setUp() = freshApp()

    /**
     * A null title is still put into the intent. on_resume chooses whether resuming the screen
     * reloads the page.
     */
    private fun titled(url: String, title: String? = null, onResume: Boolean = true) = launch<WebViewWithTitleBarActivity>(
        Intent(app, WebViewWithTitleBarActivity::class.java).putExtra("web_view_url", url)
            .putExtra("webview_title", title).putExtra("on_resume", onResume))

    /**
     * The titled screen's WebView.
     */
    private val WebViewWithTitleBarActivity.web get() = findViewById<WebView>(R.id.wv_title_bar)

    /**
     * Clicks a button in the showing dialog by view id. waitFor { true } then idles the main
     * looper once so the click's effects are done.
     */
    private fun press(button: Int) {
        latestDialog()!!.findViewById<View>(button).performClick()
        waitFor { true }
    }

    @Test
    fun titledPageShowsTitleLoadsUrlReloadsOnResumeAndBackCloses() {
        val c = titled("https://example.test/help", "Help")
        val a = c.get()
        assertEquals("Help", a.findViewById<TextView>(R.id.tv_webview_with_normal_title).text.toString())
        assertEquals("https://example.test/help", shadowOf(a.web).lastLoadedUrl)
        // With on_resume true, one pause and resume gives exactly one reload.
        c.pause().resume()
        assertEquals(1, shadowOf(a.web).reloadInvocations)
        a.findViewById<View>(R.id.btn_webview_with_normal_title_back_arrow).performClick()
        assertTrue(a.isFinishing)

        // Without a title the bar shows app_name. With on_resume false, resuming does not reload.
        val plain = titled("https://example.test/", onResume = false)
        assertEquals(app.getString(R.string.app_name),
            plain.get().findViewById<TextView>(R.id.tv_webview_with_normal_title).text.toString())
        plain.pause().resume()
        assertEquals(0, shadowOf(plain.get().web).reloadInvocations)
    }

    @Test
    fun untitledPageLoadsUrlReloadsOnResumeAndOnPull() {
        val c = launch<WebViewWithNoneTitleBarActivity>(Intent(app, WebViewWithNoneTitleBarActivity::class.java)
            .putExtra("web_view_url", "https://example.test/n"))
        val web = c.get().findViewById<WebView>(R.id.wv_non_title_bar)
        assertEquals("https://example.test/n", shadowOf(web).lastLoadedUrl)
        c.pause().resume()
        assertEquals(1, shadowOf(web).reloadInvocations)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, in place of a pull gesture.
        val srl = c.get().findViewById<SwipeRefreshLayout>(R.id.srf_web_view_with_none_title_bar)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The pull adds a second reload on top of the one from resume.
        assertEquals(2, shadowOf(web).reloadInvocations)
    }

    @Test
    fun userAgentCarriesAppParametersAndLinksGoToTheirIntents() {
        // These values must come back as memberIdx and session_token at the end of the user agent.
        AppPreference.setLoginIdx(app, "m42")
        AppPreference.setSessionToken(app, "tok42")
        val a = titled("https://example.test/").get()
        val ua = a.web.settings.userAgentString
        // The app adds its parameters to the user agent as an ampersand-joined query, ending with
        // a trailing ampersand.
        assertTrue(ua, ua.contains("/service=vpn&os_kind=AOS&os_ver=35&"))
        assertTrue(ua, ua.endsWith("&app_version=1.0.6&uid=&select_lang=${java.util.Locale.getDefault().language}" +
            "&prot_ver=1000&memberIdx=m42&session_token=tok42&"))

        val client = shadowOf(a.web).webViewClient
        // An https link loads in the same WebView and counts as handled.
        assertTrue(client.shouldOverrideUrlLoading(a.web, "https://example.test/next"))
        assertEquals("https://example.test/next", shadowOf(a.web).lastLoadedUrl)
        // Other schemes become intents carrying the link as data. sms and mailto use SENDTO, tel
        // uses CALL, and geo and market use VIEW.
        for ((url, action) in listOf("sms:123" to Intent.ACTION_SENDTO, "tel:123" to Intent.ACTION_CALL,
                "mailto:a@b.test" to Intent.ACTION_SENDTO, "geo:1,2" to Intent.ACTION_VIEW,
                "market://details?id=x.y" to Intent.ACTION_VIEW)) {
            assertTrue(url, client.shouldOverrideUrlLoading(a.web, url))
            val sent = shadowOf(app).nextStartedActivity
            assertEquals(url, action, sent.action)
            assertEquals(url, sent.dataString)
        }
        assertTrue("a market link closes the page", a.isFinishing)

        // With no app for them, sms and mail links open nothing.
        shadowOf(app).checkActivities(true)
        // With checkActivities on, Robolectric resolves intents against installed activities.
        // These links are still reported as handled, but nothing starts.
        for (url in listOf("sms:123", "mailto:a@b.test")) assertTrue(url, client.shouldOverrideUrlLoading(a.web, url))
        assertNull(shadowOf(app).nextStartedActivity)
        // Restores Robolectric's default so later tests can start intents again.
        shadowOf(app).checkActivities(false)
    }

    @Test
    fun pageAlertConfirmsOnOkAndFileChooserHandsThePickedImageToThePage() {
        val a = titled("https://example.test/").get()
        val chrome = shadowOf(a.web).webChromeClient
        var confirmed: Boolean? = null
        // The receiver records whether the page's alert was confirmed.
        val result = JsResult(JsResult.ResultReceiver { confirmed = it.result })
        assertTrue(chrome.onJsAlert(a.web, "https://example.test/", "Saved", result))
        assertTrue(dialogTexts().contains("Saved"))
        // button1 is the dialog's positive button.
        press(android.R.id.button1)
        waitFor("confirm") { confirmed == true }

        // Minimal chooser parameters that ask for images. The screen builds its own chooser, as
        // the checks below show, rather than using createIntent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        val picked = mutableListOf<List<Uri>?>()
        // RESULT_OK hands the picked URI list to the callback. RESULT_CANCELED hands null even
        // though its intent still carries data.
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            assertTrue(chrome.onShowFileChooser(a.web, ValueCallback<Array<Uri>> { picked += it?.toList() }, params))
            // Taken from the activity's started-for-result list, so receiveResult can route the
            // answer back to the screen.
            val chooser = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
            val pick = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
            shadowOf(a).receiveResult(chooser.intent, result, Intent().setData(Uri.parse("content://media/1")))
        }
        assertEquals(listOf(listOf(Uri.parse("content://media/1")), null), picked)
    }

    @Test
    fun bridgeNavigatesStoresAndAnswersAsThePageAsks() {
        val a = titled("https://example.test/").get()
        // The bridge is registered on the WebView under the name onevpn.
        val bridge = shadowOf(a.web).getJavascriptInterface("onevpn") as UniWebViewBridge
        // The JSON fields title, url and on_resume become the next screen's extras.
        bridge.moveToNextTitlePage("""{"title":"T","url":"https://example.test/t","on_resume":false}""")
        var next = nextStarted()
        assertEquals(WebViewWithTitleBarActivity::class.java.name, next.component!!.className)
        assertEquals("T" to "https://example.test/t", next.getStringExtra("webview_title") to next.getStringExtra("web_view_url"))
        bridge.moveToNextNonTitlePage("""{"url":"https://example.test/u","on_resume":true}""")
        next = nextStarted()
        assertEquals(WebViewWithNoneTitleBarActivity::class.java.name, next.component!!.className)
        assertEquals("https://example.test/u", next.getStringExtra("web_view_url"))

        // Idles the main looper once before reading what the bridge made the WebView load.
        fun loaded(): String { waitFor { true }; return shadowOf(a.web).lastLoadedUrl }
        bridge.moveToPage("""{"url":"https://example.test/here","on_resume":false}""")
        assertEquals("https://example.test/here", loaded())
        bridge.appInsertPreference("""{"key":"k","value":"v1"}""")
        // The [:value:] placeholder in return_load_url is replaced with the stored value, so v1
        // comes back in the query.
        bridge.appSelectPreference("""{"key":"k","return_load_url":"https://example.test/?got=[:value:]"}""")
        assertEquals("https://example.test/?got=v1", loaded())
        // findApp fills in true for an installed package (the app itself) and false for an unknown
        // one.
        bridge.findApp("""{"package_name":"${app.packageName}","return_load_url":"https://example.test/?i=[:value:]"}""")
        assertEquals("https://example.test/?i=true", loaded())
        bridge.findApp("""{"package_name":"no.such.app","return_load_url":"https://example.test/?i=[:value:]"}""")
        assertEquals("https://example.test/?i=false", loaded())
    }

    @Test
    fun bridgeDialogsToastAndClose() {
        val a = titled("https://example.test/").get()
        val bridge = shadowOf(a.web).getJavascriptInterface("onevpn") as UniWebViewBridge
        // Button 1 runs its script. The second button's script is "_none_".
        val ask = """{"title":"Sure?","01_btn_title":"Yes","02_btn_title":"No","01_btn_script":"javascript:yes()","02_btn_script":"_none_"}"""
        for (which in listOf(android.R.id.button2, android.R.id.button1)) {
            bridge.show2BtnAlertDialog(ask)
            waitFor { latestDialog() != null }
            assertTrue(dialogTexts().containsAll(listOf("Sure?", "Yes", "No")))
            press(which)
            // Either button closes the dialog.
            assertNull(latestDialog())
            // The "No" button loads nothing, so the last URL stays at the page. "Yes" loads its
            // javascript: script.
            val expected = if (which == android.R.id.button2) "https://example.test/" else "javascript:yes()"
            assertEquals(expected, shadowOf(a.web).lastLoadedUrl)
        }

        // The toast shows the JSON text field.
        bridge.showToast("""{"text":"Copied","length":0}""")
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        // finishPage finishes the hosting screen.
        bridge.finishPage()
        assertTrue(a.isFinishing)
    }
}
