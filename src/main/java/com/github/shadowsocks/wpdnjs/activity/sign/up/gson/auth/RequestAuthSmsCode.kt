/*
 * Gson maps the SMS auth-code reply onto this type, with msg, code, call_uniq and isResult at the
 * top and the authcode nested inside data.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.up.gson.auth

import com.google.gson.annotations.SerializedName

data class RequestAuthSmsCode(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("call_uniq")
    val callUniq: String?,
    @SerializedName("isResult")
    val isResult: Boolean
)
