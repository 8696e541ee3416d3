package com.github.shadowsocks.wpdnjs.http

import android.content.Context
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.shadowsocks.wpdnjs.AppScheme
import com.github.shadowsocks.wpdnjs.comm.DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.Dlog
import com.github.shadowsocks.wpdnjs.data.AppPreference
import java.util.HashMap

/**
 * 클라이언트 request용
 * 전문을 만드는 클래스입니다.
 *
 * @param context 컨텍스트
 * @param method Volley.Method
 * @param url 서버상의 요청 URL
 * @param customVolleyResponse 응답 콜백
 */
class CustomVolley(private val context: Context, private val method: Int, val url: String,
                   val customVolleyResponse: CustomVolleyResponse) {
    /**
     * Every instance sends through one queue for the whole process, so its dispatcher threads are
     * started once.
     */
    private var rq: RequestQueue   //volley request queue
    private lateinit var commParams: MutableMap<String, String> //서버 전송 데이터

    /**
     * 기본 생성자
     */
    constructor(context: Context, url: String, customVolleyResponse: CustomVolleyResponse) : this(context, Request.Method.POST, url, customVolleyResponse)

    /**
     * The common parameters are filled here, before any caller's addParam, so a caller passing the
     * same key replaces the common value.
     */
    init {

        rq = synchronized(CustomVolley) {
            sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
        }
        this.setCommParam()
    }

    companion object {
        private var sharedQueue: RequestQueue? = null
    }

    /**
     * 전송할 Parameters 지정하는 함수
     * key 는 AppScheme.kt 파일에 CommParam 객체 하위에 지정
     */
    private fun setCommParam() {
        // A HashMap keeps one value per key, and the sent order of parameters is not fixed.
        commParams = HashMap()
        //service name
        addParam(AppScheme.CommParam.SERVICE, DeviceInfo.SERVICE_NAME)
        //os
        addParam(AppScheme.CommParam.OS_KIND, DeviceInfo.OS)
        //os version
        addParam(AppScheme.CommParam.OS_VER, DeviceInfo.OS_VERSION)
        //device id
        addParam(AppScheme.CommParam.DEVICE_ID, DeviceInfo.DEVICE_ID)
        //device name
        addParam(AppScheme.CommParam.DEVICE_NAME, DeviceInfo.DEVICE_NAME)
        //package name
        addParam(AppScheme.CommParam.APP_PACKAGE, DeviceInfo.APP_PACKAGE)
        //app version
        addParam(AppScheme.CommParam.APP_VERSION, DeviceInfo.APP_VERSION)
        //uid
        addParam(AppScheme.CommParam.UID, AppPreference.getUid(context)!!)
        //선택한 기기 언어 값
        addParam(AppScheme.CommParam.SELECT_LANG, AppPreference.getSelectDeviceLang(context)!!)
        //통신 버전 정보
        addParam(AppScheme.CommParam.PROT_VER, Core_AppScheme.CommResultValue.PROT_VER)

        //member idx, session token
        addParam(AppScheme.CommParam.MemberIdx, AppPreference.getLoginIdx(context)!!)
        // Each preference value above is forced with !!, so a null uid, language, login idx or
        // session token throws from the constructor.
        addParam(AppScheme.CommParam.SESSION_TOKEN, AppPreference.getSessionToken(context)!!)
    }

    /**
     * commParams 추가 함수.
     *
     * @param key 파라메터명
     * @param value 파라메터값
     */
    fun addParam(key: String, value: String): CustomVolley {
        // A failing put is printed and that pair is skipped. This still returns so calls can
        // chain.
        try {
            // Only the key is logged, not its value.
            Dlog.e("key : $key")
            commParams.put(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning this allows CustomVolley(...).addParam(k, v).callRequest().
        return this
    }

    /**
     * 서버에 요청하는 method
     *
     * @param strTag volley tag
     */
    fun callRequest(strTag: String = "") {

        var strReqTag : String = strTag
        // A blank tag becomes "__NONE__", so all untagged requests share one tag.
        if (TextUtils.isEmpty(strReqTag)) {
            strReqTag = "__NONE__"
        }

        // The base URL and the path are joined by plain concatenation with no separator, so one of
        // them must supply the slash.
        Dlog.e(AppPreference.getApiBaseUrl(context) + url)
        Dlog.e(commParams.keys.toString())

        val stringReq = object : StringRequest(method,
                AppPreference.getApiBaseUrl(context) + url,
                Response.Listener<String> { response ->
                    Dlog.e("response [" + this.url + "]: " + response)
                    // The raw body string is passed on unparsed. Parsing is up to the callback.
                    customVolleyResponse.response(response) //결과 값 리턴
                }, Response.ErrorListener { error -> // error
                    customVolleyResponse.error(error)
                }
        ) {

            /**
             * 콜되는 순서는 URL -> getParams() -> getHeaders() 이다.
             * getBody() 의 경우 getParams()가 아닌 Content-Type이 설정되었을 경우에만 추출되고,
             * 그렇지 않을 경우에는 후에 getParams()가 재호출된다.
             */
            override fun getParams(): MutableMap<String, String> {
                // This returns the shared map itself, not a copy.
                return commParams
            }
        }
        stringReq.setTag(strReqTag)
        // Adding request to request queue
        rq.add(stringReq)
    }

}
