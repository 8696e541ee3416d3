package com.github.shadowsocks.wpdnjs

import android.content.Intent
import android.webkit.WebView
import com.github.shadowsocks.wpdnjs.webview.UniChromeClient

open class BaseWebViewActivity : BaseActivity() {

    private var onResume = false

    // The page's chrome client, kept so that the file chooser's result reaches the page that asked
    // for it.
    protected var uc: UniChromeClient? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        uc?.onActivityResult(requestCode, resultCode, data)
    }

    fun isOnResume() = onResume

    fun setOnResume(onResume: Boolean) {
        this.onResume = onResume
    }

    /**
     * Goes through setCurrentActivity, so m_Context and the shared current-activity name are
     * updated.
     */
    fun setCurrentWebViewActivity(currentWebView: WebView, currentActivity: BaseActivity) {
        setCurrentActivity(currentActivity)
    }
}
