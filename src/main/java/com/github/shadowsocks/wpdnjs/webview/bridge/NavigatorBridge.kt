/*
 * Lets a WebView page close its activity, reload, load a new URL in place, or open a new activity
 * with or without a title bar, taking options from a JSON string. There is one shared instance,
 * and it acts on the activity and WebView that getInstance last received. The methods read both
 * with !!, so calling one before getInstance throws NullPointerException.
 */
package com.github.shadowsocks.wpdnjs.webview.bridge

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.github.shadowsocks.wpdnjs.BaseWebViewActivity
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithNoneTitleBarActivity
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithTitleBarActivity
import org.json.JSONException
import org.json.JSONObject

class NavigatorBridge {
    companion object {
        private var m_objLinkedActivity: Activity? = null
        private var m_objLinkedWebview: WebView? = null

        private var instance: NavigatorBridge? = null
        fun getInstance(activity: Activity, uniWebView: WebView): NavigatorBridge {
            m_objLinkedActivity = activity
            m_objLinkedWebview = uniWebView

            if (NavigatorBridge.instance == null) {
                NavigatorBridge.instance = NavigatorBridge()
            }

            return NavigatorBridge.instance!!
        }

        /**
         * A shared parse slot that each navigation call overwrites, rather than a value kept per
         * call.
         */
        private lateinit var jsonObject: JSONObject
    }

    fun finishPage() {
        m_objLinkedActivity!!.finish()
    }

    fun refreshPage() {
        // reload is posted so that it runs on the WebView's UI thread.
        m_objLinkedWebview!!.post {
            m_objLinkedWebview!!.reload()
        }
    }

    fun moveToNextTitlePage(strJsonObject: String) {
        try {
            jsonObject = JSONObject(strJsonObject)
            var title = jsonObject.getString("title")
            var url = jsonObject.getString("url")
            // getBoolean accepts a boolean or the strings "true"/"false"; any other value, or a
            // missing key, throws JSONException and no activity is started.
            var onResume = jsonObject.getBoolean("on_resume")

            // Started from the linked activity, so the new page opens on top of it, with the
            // parsed values passed as intent extras.
            var intent: Intent = Intent(m_objLinkedActivity, WebViewWithTitleBarActivity::class.java)
            intent.putExtra("webview_title", title)
            intent.putExtra("web_view_url", url)
            intent.putExtra("on_resume", onResume)
            m_objLinkedActivity!!.startActivity(intent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun moveToNextNonTitlePage(strJsonObject: String) {
        try {
            jsonObject = JSONObject(strJsonObject)
            var url = jsonObject.getString("url")
            var onResume = jsonObject.getBoolean("on_resume")

            var intent: Intent = Intent(m_objLinkedActivity, WebViewWithNoneTitleBarActivity::class.java)
            intent.putExtra("web_view_url", url)
            intent.putExtra("on_resume", onResume)
            m_objLinkedActivity!!.startActivity(intent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun moveToPage(strJsonObject : String) {
        try {
            jsonObject = JSONObject(strJsonObject)
            var url = jsonObject.getString("url")
            var onResume = jsonObject.getBoolean("on_resume")

            // The linked activity must be a BaseWebViewActivity; any other type fails this cast
            // with ClassCastException, which the JSONException handler does not catch.
            var baseWebViewActivity = m_objLinkedActivity as BaseWebViewActivity
            // No new activity is created here, so the flag goes to the current activity before the
            // new URL loads.
            baseWebViewActivity.setOnResume(onResume)

            m_objLinkedWebview!!.post {
                m_objLinkedWebview!!.loadUrl(url)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
