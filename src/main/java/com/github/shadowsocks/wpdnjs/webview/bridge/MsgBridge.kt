/*
 * Turns JSON strings from a WebView page into native toasts and one- or two-button alert dialogs,
 * whose buttons load a string from the JSON back into the WebView. A single shared instance is
 * handed out, but it acts on whichever activity and WebView were last passed to getInstance, so
 * getInstance must run before any other method.
 */
package com.github.shadowsocks.wpdnjs.webview.bridge

import android.app.Activity
import android.content.DialogInterface
import android.webkit.WebView
import com.github.shadowsocks.wpdnjs.comm.CommFunc.AppControl
import org.json.JSONException
import org.json.JSONObject

class MsgBridge {
    companion object {
        /**
         * Set on every getInstance call; reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var m_objLinkedActivity: Activity
        lateinit var m_objLinkedWebview: WebView

        private var instance: MsgBridge? = null

        /**
         * Relinks the shared instance on each call, so a bridge obtained earlier now targets the
         * newest activity and WebView.
         */
        fun getInstance(activity: Activity, webView: WebView): MsgBridge {
            m_objLinkedActivity = activity
            m_objLinkedWebview = webView

            if (instance == null) {
                instance = MsgBridge()
            }

            return instance!!
        }
    }

    fun showToast(strJson : String) {
        try {
            val jsonObject = JSONObject(strJson)
            // getString and getInt throw JSONException when a key is missing or can't be
            // converted, so no toast appears and only a stack trace is printed.
            var text = jsonObject.getString("text")
            var length = jsonObject.getInt("length")

            AppControl.amToast(m_objLinkedActivity, text, length)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun show1BtnAlertDialog(strJson: String) {
        // Posting moves the parsing and the dialog onto the WebView's UI thread, where dialogs and
        // loadUrl have to run.
        m_objLinkedWebview.post {
            try {
                val jsonObject = JSONObject(strJson)
                var title = jsonObject.getString("title")
                var btn01Title = jsonObject.getString("01_btn_title")
                var btn01Script = jsonObject.getString("01_btn_script")

                // The click handler reads the WebView field only when tapped, so it loads into
                // whichever WebView is linked at that moment.
                AppControl.show1BtnAlert(m_objLinkedActivity, title, btn01Title) { _, _ ->
                    m_objLinkedWebview.loadUrl(btn01Script)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    fun show2BtnAlertDialog(strJson: String) {
        m_objLinkedWebview.post {
            try {
                val jsonObject = JSONObject(strJson)
                var title = jsonObject.getString("title")
                var btn01Title = jsonObject.getString("01_btn_title")
                var btn02Title = jsonObject.getString("02_btn_title")
                // All five keys are required; if any one is missing, the dialog is never shown.
                var btn01Script = jsonObject.getString("01_btn_script")
                var btn02Script = jsonObject.getString("02_btn_script")

                AppControl.show2BtnAlert(m_objLinkedActivity, title, btn01Title,
                        DialogInterface.OnClickListener { dialog, which ->
                            m_objLinkedWebview.loadUrl(btn01Script)
                        },
                        btn02Title,
                        DialogInterface.OnClickListener { dialog, which ->
                            // "_none_" means the second button only closes the dialog
                            if (btn02Script == "_none_") {
                                return@OnClickListener
                            }

                            m_objLinkedWebview.loadUrl(btn02Script)
                        })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
