/*
 * Gson model for a whole my-info response: a code, a message, a result flag and the nested data
 * object with member info.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.myinfo

import com.google.gson.annotations.SerializedName

data class GetMyInfoGson(
    @SerializedName("msg")
    private val msg: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("isResult")
    val isResult: Boolean
)
