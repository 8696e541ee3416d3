/*
 * Volley calls response or error once for each request made through Core_CustomVolley.
 */
package com.github.shadowsocks.wpdnjs.http

import com.android.volley.VolleyError

interface Core_CustomVolleyResponse {
    fun response(body: String)
    fun error(volleyError: VolleyError)
}
