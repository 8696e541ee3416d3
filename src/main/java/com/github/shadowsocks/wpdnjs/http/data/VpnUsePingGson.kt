/*
 * Gson-mapped ping reply: message, code, nested Data and result flag; msg is private here.
 */
package com.github.shadowsocks.wpdnjs.http.data

import com.google.gson.annotations.SerializedName

data class VpnUsePingGson(
    @SerializedName("msg")
    private val msg: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: Data? = null,
    @SerializedName("isResult")
    val isResult: Boolean = false
)
