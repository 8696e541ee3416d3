/*
 * Exposes the app's actions to JavaScript in a WebView page. Each annotated method forwards its
 * call, along with the JSON text the page passes, to one of three bridges built for this activity
 * and web view. Calls made by the page arrive on the WebView's background thread, not the main
 * thread.
 */
package net.free.sound.android.comm.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.github.shadowsocks.wpdnjs.webview.bridge.AppControlBridge
import com.github.shadowsocks.wpdnjs.webview.bridge.MsgBridge
import com.github.shadowsocks.wpdnjs.webview.bridge.NavigatorBridge

/**
 * The page's JavaScript interface. Each call is handed on to the bridge that does the work.
 */
class UniWebViewBridge(private val activity: Activity, private val webView: WebView) {

    /**
     * Each bridge is fetched on every call with the same activity and web view, rather than kept
     * in a field.
     */
    private fun appControl() = AppControlBridge.getInstance(activity, webView)
    private fun msg() = MsgBridge.getInstance(activity, webView)
    private fun navigator() = NavigatorBridge.getInstance(activity, webView)

    /**
     * Only methods with this annotation can be called from the page; each strJson argument is the
     * text the page sent, passed on unread.
     */
    @JavascriptInterface
    fun finishApp() = appControl().finishApp()

    @JavascriptInterface
    fun callBrowser(strJson: String) = appControl().callBrowser(strJson)

    @JavascriptInterface
    fun findApp(strJson: String) = appControl().findApp(strJson)

    @JavascriptInterface
    fun appInsertPreference(strJson: String) = appControl().appInsertPreference(strJson)

    @JavascriptInterface
    fun appSelectPreference(strJson: String) = appControl().appSelectPreference(strJson)

    @JavascriptInterface
    fun sendSms(strJson: String) = appControl().sendSms(strJson)

    @JavascriptInterface
    fun sendMsg(strJson: String) = appControl().sendMsg(strJson)

    @JavascriptInterface
    fun showToast(strJson: String) = msg().showToast(strJson)

    @JavascriptInterface
    fun show1BtnAlertDialog(strJson: String) = msg().show1BtnAlertDialog(strJson)

    @JavascriptInterface
    fun show2BtnAlertDialog(strJson: String) = msg().show2BtnAlertDialog(strJson)

    @JavascriptInterface
    fun finishPage() = navigator().finishPage()

    @JavascriptInterface
    fun refreshPage() = navigator().refreshPage()

    @JavascriptInterface
    fun moveToNextTitlePage(strJson: String) = navigator().moveToNextTitlePage(strJson)

    @JavascriptInterface
    fun moveToNextNonTitlePage(strJson: String) = navigator().moveToNextNonTitlePage(strJson)

    @JavascriptInterface
    fun moveToPage(strJson: String) = navigator().moveToPage(strJson)
}
