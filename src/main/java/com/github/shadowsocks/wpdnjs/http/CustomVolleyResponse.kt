package com.github.shadowsocks.wpdnjs.http

import com.android.volley.VolleyError

/**
 * callRequest calls response on success and error on a Volley failure.
 */
interface CustomVolleyResponse {
    /**
     * 정상적으로 response 값을 파싱했을 때 호출
     *
     * @param response json 및 string 값
     */
    fun response(response: String)

    /**
     * 통신 오류 발생 시 호출
     *
     * @param error
     */
    fun error(error: VolleyError)
}
