/*
 * Exposes methods to JavaScript in a WebView so page script can close the app, open a URL through
 * AppControl, check whether a package is installed, read and write a private SharedPreferences
 * file, and start SMS or share intents. getInstance must run before any bridge method, since it
 * fills the companion's lateinit activity and WebView that every method reads. Each method parses
 * its JSON string argument into the shared json field. Results go back by loading a page-supplied
 * return URL with the placeholder replaced, posted to the WebView because interface calls arrive
 * off the UI thread.
 */
package com.github.shadowsocks.wpdnjs.webview.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.github.shadowsocks.wpdnjs.comm.CommFunc.AppControl
import com.github.shadowsocks.wpdnjs.comm.CommFunc.Util

import kr.one.vpn.android.R

import org.json.JSONException
import org.json.JSONObject

class AppControlBridge {

    companion object {
        /**
         * Reading either lateinit field before getInstance has run throws
         * UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var m_objLinkedActivity: Activity

        @SuppressLint("StaticFieldLeak")
        lateinit var m_objLinkedWebview: WebView
        private var instance: AppControlBridge? = null
        /**
         * Shared by all bridge methods and overwritten by each call, so it only holds the latest
         * parsed argument.
         */
        private var json: JSONObject? = null

        // Placeholder in a return URL that is replaced with the result value
        private const val REPLACE_TEXT_VALUE = "[:value:]"
        /**
         * Name of the private SharedPreferences file used by both preference helpers.
         */
        private const val DEF_KEY_PREFERENCE_KEY_WEB_VIEW_PREFERENCE = "web_view_preference"

        /**
         * The activity and WebView are rebound on every call, even when the singleton already
         * exists, so a later caller redirects the existing bridge to its own screen.
         */
        fun getInstance(activity: Activity, webView: WebView): AppControlBridge {
            m_objLinkedActivity = activity
            m_objLinkedWebview = webView

            if (instance == null) instance =
                AppControlBridge()

            return instance!!
        }

        private fun insertPreference(strKey: String, strValue: String) {
            val objPreferences: SharedPreferences =
                m_objLinkedActivity.getSharedPreferences(
                    DEF_KEY_PREFERENCE_KEY_WEB_VIEW_PREFERENCE,
                    Context.MODE_PRIVATE
                )
            val objEditor: SharedPreferences.Editor = objPreferences.edit()

            // An existing key is overwritten; apply writes to disk asynchronously.
            objEditor.putString(strKey, strValue)
            objEditor.apply()
        }

        fun selectPreference(strKey: String): String {
            val objPreferences: SharedPreferences =
                m_objLinkedActivity.getSharedPreferences(
                    DEF_KEY_PREFERENCE_KEY_WEB_VIEW_PREFERENCE,
                    Context.MODE_PRIVATE
                )

            // An absent key yields the empty-string default.
            return objPreferences.getString(strKey, "")!!
        }
    }

    @JavascriptInterface
    fun finishApp() {
        // Finishes this activity and the ones below it in the task that share its affinity.
        m_objLinkedActivity.finishAffinity()
    }

    @JavascriptInterface
    fun callBrowser(strJson: String) {

        try {
            json =
                JSONObject(strJson)

            // A missing "url" key throws JSONException, which is caught below, so nothing is
            // opened.
            val strNewUrl: String = json!!.getString("url")

            m_objLinkedWebview.post(Runnable {
                AppControl.callHttpUrl(
                    m_objLinkedActivity,
                    strNewUrl
                )
            })
        } catch (e: JSONException) {

            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun findApp(strJson: String) {

        try {
            json =
                JSONObject(strJson)
            val strPackageName: String = json!!.getString("package_name")
            // For "cb?ok=[:value:]", a false from chkNotInstApp is negated and gives "cb?ok=true";
            // replace swaps every occurrence of the placeholder.
            val strReturnLoadUrl: String = json!!.getString("return_load_url")
            // The return URL receives "true" when the package is installed
            val strNewUrl = strReturnLoadUrl.replace(
                REPLACE_TEXT_VALUE,
                (!Util.chkNotInstApp(m_objLinkedActivity, strPackageName)).toString()
            )

            m_objLinkedWebview.post(Runnable { m_objLinkedWebview.loadUrl(strNewUrl) })
        } catch (e: JSONException) {

            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun appInsertPreference(strJson: String) {

        try {
            json = JSONObject(strJson)

            val strKey: String = json!!.getString("key")
            val strValue: String = json!!.getString("value")

            insertPreference(strKey, strValue)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun appSelectPreference(strJson: String) {

        try {
            json = JSONObject(strJson)

            val strKey: String = json!!.getString("key")
            // The value is read before return_load_url, so an unknown key turns "cb?v=[:value:]"
            // into "cb?v=".
            val strValue: String = selectPreference(strKey)
            val strReturnLoadUrl: String = json!!.getString("return_load_url")
            val strNewUrl = strReturnLoadUrl.replace(
                REPLACE_TEXT_VALUE, strValue
            )

            m_objLinkedWebview.post(Runnable { m_objLinkedWebview.loadUrl(strNewUrl) })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun sendSms(strJson: String) {
        // Parsing sits outside the try, so malformed JSON throws out of the method instead of
        // reaching the alert.
        json = JSONObject(strJson)

        try {
            val objSmsIntent = Intent(Intent.ACTION_VIEW);
            // A missing "msg" key or no activity handling the intent lands in the catch, which
            // shows the alert.
            objSmsIntent.putExtra("sms_body", json!!.getString("msg"))
            objSmsIntent.setType("vnd.android-dir/mms-sms");
            m_objLinkedActivity.startActivity(objSmsIntent);
        } catch ( e: Exception) {
            e.printStackTrace()
            AppControl.showSimpleAlert(
                m_objLinkedActivity,
                m_objLinkedActivity.resources.getString(R.string.web_view_bridge_alert_msg)
            )
        }
    }

    @JavascriptInterface
    fun sendMsg(strJson: String) {
        json = JSONObject(strJson)

        try {
            val strMsg = json!!.getString("msg")
            val strTargetPackageName = json!!.getString("targetPackageName")

            val objShare = Intent(Intent.ACTION_SEND)
            objShare.setType("text/plain")
            objShare.putExtra(Intent.EXTRA_TEXT, strMsg)

            // With an empty package name the intent stays unbound and the system chooses the
            // receiving app.
            if (!TextUtils.isEmpty(strTargetPackageName)) {
                objShare.setPackage(strTargetPackageName)
            }

            // A missing key or unhandled intent is only printed here, with no alert unlike
            // sendSms.
            m_objLinkedActivity.startActivity(objShare)
        } catch ( e: Exception) {
            e.printStackTrace()
        }
    }
}
