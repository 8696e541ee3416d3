/*
 * Acts on a VIEW intent whose URI carries an "action" query parameter, which selects one of two
 * operations. The first stores a new API base URL that Base64Util decodes from the "base_url"
 * parameter, calls initDeviceInfo on DeviceInfo and Core_DeviceInfo, and relaunches at
 * MainActivity. The second forwards "recommend_idx" to MainActivity as an extra. The activity
 * registers with the base class's live-activity tracking in onCreate and unregisters in onDestroy.
 */
package com.github.shadowsocks.wpdnjs.activity.scheme

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.MainAppCls
import com.github.shadowsocks.wpdnjs.BaseNativeActivity
import com.github.shadowsocks.wpdnjs.comm.Base64Util
import com.github.shadowsocks.wpdnjs.comm.Core_DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.data.AppPreference

class SchemeActivity : BaseNativeActivity() {

    companion object {
        /**
         * Matched against the URI's "action" parameter; a missing or unknown value matches neither
         * branch, so nothing happens and the activity stays open.
         */
        private val DEF_SCHEME_ACTION_VALUE_CHANGE_API_BASE_URL = "change_api_base_url"
        private val DEF_SCHEME_ACTION_VALUE_ADD_RECOMMEND = "add_recommend"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addLiveActivity(this)
        getSchemeData()
    }

    override fun onResume() {
        super.onResume()
        setCurrentActivity(this@SchemeActivity)
        // On a reset resume this calls reConnectedWidget, whose body here is empty.
        when (isResumeReSet()) {
            true -> {
                reConnectedWidget()
            }
            false -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyLiveActivity(this)
    }
    /**
     * Reads only the intent that launched the activity, once from onCreate; an intent delivered to
     * it later is not read here.
     */
    private fun getSchemeData() {
        val intentData: Intent = getIntent()

        // check the event action
        when (intentData.getAction()) {
            Intent.ACTION_VIEW -> {
                val uri : Uri ?= intentData.data
                if(null != uri) {
                    val action = uri.getQueryParameter("action")
                    when (action) {
                        DEF_SCHEME_ACTION_VALUE_CHANGE_API_BASE_URL -> {
                            // Only a link that this app opened itself, from its own QR scan, may
                            // change the API server; a link from another app or a web page may not.
                            if (callingPackage != packageName) {
                                finish()
                                return
                            }
                            val pairInfoKeyString: String = "base_url"
                            // A missing base_url returns without calling finish, so the activity
                            // stays open.
                            val base_url_original: String = uri.getQueryParameter(pairInfoKeyString) ?: return
                            Dlog.e("base_url " + base_url_original)
                            val base64Decoder: Base64Util = Base64Util()
                            val base_url_decoded: String = base64Decoder.decode(base_url_original)
                            Dlog.e("base_url " + base_url_decoded)
                            // The new URL is stored before the initDeviceInfo calls and the
                            // relaunch, so all of them run after it is saved.
                            AppPreference.setApiBaseUrl(this, base_url_decoded)
                            Dlog.e("base_url " + base_url_decoded)
                            DeviceInfo.initDeviceInfo(getApplicationContext())
                            Core_DeviceInfo.initDeviceInfo(getApplicationContext())
                            (getApplicationContext() as MainAppCls).allActivityFinishAndStartActivity(
                                Intent(this, MainActivity::class.java)
                            )
                        }
                        DEF_SCHEME_ACTION_VALUE_ADD_RECOMMEND -> {
                            val pairInfoKeyString: String = "recommend_idx"
                            val recommendKeyString: String? = uri.getQueryParameter(pairInfoKeyString)
                            // Without recommend_idx nothing is started and the activity is not
                            // finished.
                            if (null != recommendKeyString) {
                                val recommendIntent : Intent = Intent(this, MainActivity::class.java)
                                recommendIntent.putExtra("recommend_info", recommendKeyString)
                                startActivity(recommendIntent)
                                finish()
                            }
                        }
                    }
                }
            } else -> {}
        }

    }

    private fun reConnectedWidget() {

    }
}
