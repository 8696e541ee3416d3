/*
 * Sets up a WebView and serves as its WebViewClient, with no other link to the app's navigation.
 * The init block sets WebView settings, picks a default zoom from screen density, exposes a
 * JavaScript bridge and appends device and session parameters to the user agent. Link clicks stay
 * in the WebView for http and https, while sms, tel, mailto, market and other schemes go to
 * Android intents. Page start and finish events toggle the optional progress bar, stop the refresh
 * spinner and are passed on to the WebViewStatus callback. The progress bar and swipe layout are
 * assigned after construction and may stay null.
 */
package com.github.shadowsocks.wpdnjs.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Browser
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.shadowsocks.wpdnjs.AppScheme.CommParam
import com.github.shadowsocks.wpdnjs.comm.DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.data.AppPreference
import com.github.shadowsocks.wpdnjs.http.Core_AppScheme.CommResultValue

import net.free.sound.android.comm.webview.UniWebViewBridge

/**
 * Constructing this client changes the settings and user agent of objLinkedWebview, but it must
 * still be passed to setWebViewClient for its callbacks to run.
 */
class UniWebClientInterface (
    private val activity: Activity,
    val objLinkedWebview : WebView,
    private val m_WebViewStatus : WebViewStatus

) : WebViewClient() {

    /**
     * Shown when a page starts and hidden when it finishes; while null, no progress is shown.
     */
    var m_progress_main_webview : ProgressBar? = null

    /**
     * Each time a non-null layout is assigned, it gets a refresh listener; assigning null only
     * clears the field.
     */
    var m_swipeRefreshLayout : SwipeRefreshLayout? = null
        set(value) {

            field = value

            // Pull-to-refresh reloads the linked WebView.
            field?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{

                override fun onRefresh() {
                    objLinkedWebview.reload()
                }

            })

        }


    /**
     * onPageStarted is forwarded only when the URL is non-null, while onPageFinished is forwarded
     * on every finish.
     */
    interface WebViewStatus{

        fun onPageFinished(url:String)

        fun onPageStarted(url:String)

    }

    private val webSettings : WebSettings

    init{

        // == Basic Val for WebView.
        webSettings = objLinkedWebview.settings
        webSettings.setSupportZoom(false) // 줌 설정
        webSettings.setJavaScriptEnabled(true) // JavaScript 사용
        webSettings.setDomStorageEnabled(true) // DOM 스토리지 사용 (ex Localstorage)
        webSettings.setSupportMultipleWindows(true) // window.open() 사용
        webSettings.setAppCacheEnabled(true) // 로컬 캐시 파일 Save
        webSettings.setLoadWithOverviewMode(true) // WebView 화면크기 맞춤
        webSettings.setUseWideViewPort(true) // WebView 화면크기 조정
        webSettings.setSupportMultipleWindows(true)// 멀티 윈도우 지원
        webSettings.javaScriptCanOpenWindowsAutomatically = true // 자바스크립트 새창
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT


        // Only densities at or below medium get CLOSE; every higher density gets MEDIUM, so a 240
        // dpi screen gets MEDIUM.
        if (getIntDensityDpi(activity) <= DisplayMetrics.DENSITY_MEDIUM) {
            objLinkedWebview.settings.defaultZoom = WebSettings.ZoomDensity.CLOSE
        } else if (getIntDensityDpi(activity) <= DisplayMetrics.DENSITY_HIGH) {
            objLinkedWebview.settings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
        } else if (getIntDensityDpi(activity) <= DisplayMetrics.DENSITY_XHIGH) {
            objLinkedWebview.settings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
        } else {
            objLinkedWebview.settings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
        }

        // The bridge is reachable from page JavaScript as window.onevpn, which works because
        // JavaScript is enabled above.
        objLinkedWebview.addJavascriptInterface(UniWebViewBridge(activity,objLinkedWebview), "onevpn")

        // == Basic Initialize
        val arrayParam : ArrayList<ParamValue> = ArrayList()

        arrayParam.add(ParamValue(CommParam.SERVICE,DeviceInfo.SERVICE_NAME))
        arrayParam.add(ParamValue(CommParam.OS_KIND,DeviceInfo.OS))
        arrayParam.add(ParamValue(CommParam.OS_VER,DeviceInfo.OS_VERSION))
        arrayParam.add(ParamValue(CommParam.DEVICE_ID,DeviceInfo.DEVICE_ID))
        arrayParam.add(ParamValue(CommParam.DEVICE_NAME,DeviceInfo.DEVICE_NAME))
        arrayParam.add(ParamValue(CommParam.APP_PACKAGE,DeviceInfo.APP_PACKAGE))
        arrayParam.add(ParamValue(CommParam.APP_VERSION,DeviceInfo.APP_VERSION))
        // The !! here and on the next lines throws NullPointerException during construction if any
        // of these preferences returns null.
        arrayParam.add(ParamValue(CommParam.UID,AppPreference.getUid(activity)!!))
        arrayParam.add(ParamValue(CommParam.SELECT_LANG,AppPreference.getSelectDeviceLang(activity)!!))
        arrayParam.add(ParamValue(CommParam.PROT_VER,CommResultValue.PROT_VER))
        arrayParam.add(ParamValue(CommParam.MemberIdx,AppPreference.getLoginIdx(activity)!!))
        arrayParam.add(ParamValue(CommParam.SESSION_TOKEN,AppPreference.getSessionToken(activity)!!))

        // The parameter string is added after the WebView's default user agent, not in place of
        // it.
        setUserAgent(arrayParam).also { strAppendUserAgent ->
            webSettings.userAgentString = webSettings.userAgentString + strAppendUserAgent
        }

    }

    @SuppressLint("MissingPermission")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        Dlog.e("shouldOverrideUrlLoading : $url")

        // Where this client loads the page itself it returns true, so the WebView does not load it a
        // second time.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url)
            return true
        }

        // This generic intent is only used at the end, when no special scheme below matches.
        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.packageName)

        if (url.startsWith("sms:")) {
            val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            try {
                activity.startActivity(smsIntent)
            } catch (e: ActivityNotFoundException) {
            }
            return true
        } else if (url.startsWith("tel:")) {
            // ACTION_CALL places the call without the dialer and needs the CALL_PHONE permission;
            // catching Exception also covers the SecurityException thrown without that permission.
            val callIntent = Intent(Intent.ACTION_CALL,
                Uri.parse(url))
            try {
                activity.startActivity(callIntent)
            } catch (e: Exception) {
            }
            return true
        } else if (url.startsWith("mailto:")) {
            val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            try {
                activity.startActivity(mailIntent)
            } catch (e: ActivityNotFoundException) {
            }
            return true
        } else if (Uri.parse(url).scheme == "market") {
            try {
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.setData(Uri.parse(url))
                activity!!.startActivity(marketIntent)
                activity.finish()
                return true
            } catch (e: ActivityNotFoundException) {
                // No store app installed: fall back to the web store page.
                val uri = Uri.parse(url)
                view.loadUrl(
                    "http://play.google.com/store/apps/" + uri.host + "?" + uri.query
                )
                return true
            }
        }

        // Returns true when some app accepts the intent; false lets the WebView try to load the
        // URL itself.
        var bReturnState = false

        try {
            activity.startActivity(intent)
            bReturnState = true
        } catch (ex: ActivityNotFoundException) {
            bReturnState = false
        }

        return bReturnState

    }

    /**
     * Builds " / 1VPN /" plus "name=value&" for each parameter, in list order and keeping the
     * trailing '&'; values are not encoded. For example, ("a","1") and ("b","2") give " / 1VPN
     * /a=1&b=2&".
     */
    private fun setUserAgent(arrayParam : ArrayList<ParamValue>) : String {

        var strUserAgent : String = " / 1VPN /"

        // With an empty list the range 0..-1 is empty, and only the prefix is returned.
        for(i in 0..(arrayParam.size-1)){
            val value = arrayParam[i]
            val separator_param : String = ("${value.strParam}" + "=") + ("${value.strValue}" + "&")
            strUserAgent += separator_param
        }
        return strUserAgent
    }

    /**
     * Holds one name and value pair for the user agent string.
     */
    inner class ParamValue(val strParam : String,val strValue : String){

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

        super.onPageStarted(view, url, favicon)

        // Each page start shows the progress bar again, redirects included.
        m_progress_main_webview?.visibility = View.VISIBLE

        url?.let {
            m_WebViewStatus.onPageStarted(it)
        }

    }

    override fun onPageFinished(view: WebView, url: String) {

        m_progress_main_webview?.visibility = View.GONE
        // Stops the spinner for any finished load, not only one started by a pull-to-refresh.
        m_swipeRefreshLayout?.isRefreshing = false

        m_WebViewStatus.onPageFinished(url)

        super.onPageFinished(view, url)

    }

    /**
     * Uses the application context's display metrics, so the result does not change with the
     * activity's own resources.
     */
    fun getIntDensityDpi(context: Context): Int {
        return context.applicationContext.resources.displayMetrics.densityDpi
    }

}
