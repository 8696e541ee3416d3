package com.github.shadowsocks.wpdnjs

import android.webkit.WebView

open class BaseWebViewActivity : BaseActivity() {

    private var onResume = false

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
