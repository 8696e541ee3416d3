/*
 * Gson maps the sign-up reply onto this type, with the session token and login index nested under
 * data, beside msg, code and isResult.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.up.gson.signup

import com.google.gson.annotations.SerializedName

data class SignUpGson(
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
