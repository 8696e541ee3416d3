/*
 * Builds and sends form-parameter HTTP requests with Volley. Callers create an instance,
 * optionally add extra parameters, then call callRequest. The result goes to the given
 * Core_CustomVolleyResponse.
 */
package com.github.shadowsocks.wpdnjs.http

import android.content.Context
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.shadowsocks.wpdnjs.comm.Core_DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.Core_Dlog
import java.util.HashMap

/**
 * Each instance creates its own common parameters and sends through one RequestQueue for the whole
 * process. The three-argument constructor defaults to POST.
 */
class Core_CustomVolley (private val context: Context, private val method: Int, private val url: String, val customVolleyResponse: Core_CustomVolleyResponse) {
    private lateinit var rq: RequestQueue
    private lateinit var commParams : MutableMap<String, String>

    constructor(context: Context, url: String, customVolleyResponse: Core_CustomVolleyResponse)
            : this(context, Request.Method.POST, url, customVolleyResponse)


    init {
        // Locking on the companion object makes two instances built at the same time create only
        // one queue. The queue is built from the application context, so it does not hold on to an
        // Activity.
        rq = synchronized(Core_CustomVolley) {
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
        }
        setCommParam()
    }

    companion object {
        private var sharedQueue: RequestQueue? = null
    }

    /**
     * The values are copied when the instance is built. A login or token saved afterwards reaches
     * the server only through a new instance.
     */
    private fun setCommParam() {
        commParams = HashMap<String, String>()
        addParam(Core_AppScheme.CommParam.SERVICE, Core_DeviceInfo.SERVICE_NAME)
        addParam(Core_AppScheme.CommParam.OS_KIND, Core_DeviceInfo.OS)
        addParam(Core_AppScheme.CommParam.OS_VER, Core_DeviceInfo.OS_VERSION)
        addParam(Core_AppScheme.CommParam.DEVICE_ID, Core_DeviceInfo.DEVICE_ID)
        addParam(Core_AppScheme.CommParam.DEVICE_NAME, Core_DeviceInfo.DEVICE_NAME)
        addParam(Core_AppScheme.CommParam.APP_PACKAGE, Core_DeviceInfo.APP_PACKAGE)
        addParam(Core_AppScheme.CommParam.APP_VERSION, Core_DeviceInfo.APP_VERSION)
        addParam(Core_AppScheme.CommParam.UID, Core_AppPreference.getUid(context)!!)
        addParam(Core_AppScheme.CommParam.SELECT_LANG, Core_AppPreference.getSelectDeviceLang(context)!!)
        addParam(Core_AppScheme.CommParam.PROT_VER, Core_AppScheme.CommResultValue.PROT_VER)
        addParam(Core_AppScheme.CommParam.LOGIN_IDX, Core_AppPreference.getLoginIdx(context)!!)
        addParam(Core_AppScheme.CommParam.SESSION_TOKEN, Core_AppPreference.getSessionToken(context)!!)
    }

    /**
     * Returns the same instance so calls can be chained. Reusing a key overwrites the earlier
     * value, so a caller can replace a common parameter, such as UID.
     */
    fun addParam(key: String, value: String): Core_CustomVolley {
        try {
            Core_Dlog.e("key : ${key}")
            commParams.put(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return this
    }

    // 태그가 빈값이면 __NONE__ 로 지정한다
    fun callRequest(strTag: String = "") {
        var TAG = strTag
        if(TextUtils.isEmpty(strTag)) TAG = "__NONE__"

        Core_Dlog.e("${Core_AppPreference.getApiBaseUrl(context)}$url")
        Core_Dlog.e("${commParams.keys}")
        // The full address is the stored base URL plus the path, for example the default base
        // followed by "/ping". Volley sends getParams as a form-encoded body for POST and PUT, and
        // ignores it for GET.
        val stringRequest = object : StringRequest(method, Core_AppPreference.getApiBaseUrl(context)+url, Response.Listener<String> {
            Core_Dlog.e("response : ${it}")
            customVolleyResponse.response(it)
        }, Response.ErrorListener {
            customVolleyResponse.error(it)
        }) {
            override fun getParams(): Map<String, String> {
                return commParams
            }
        }
        // A caller can cancel the requests sharing this tag with the queue's cancelAll. Untagged
        // requests all share "__NONE__".
        stringRequest.tag = TAG
        rq.add(stringRequest)
    }
}
