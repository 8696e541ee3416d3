/*
 * Top-level response that Gson parses: a code, an isResult flag and a nested Data, with msg and
 * call_uniq kept private.
 */
package com.github.shadowsocks.wpdnjs.activity.splash.gson.versioncheck

import com.google.gson.annotations.SerializedName

data class VersionCheckGson(
    @SerializedName("msg")
    private val msg: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("call_uniq")
    private val callUniq: String?,
    @SerializedName("isResult")
    val isResult: Boolean
)
