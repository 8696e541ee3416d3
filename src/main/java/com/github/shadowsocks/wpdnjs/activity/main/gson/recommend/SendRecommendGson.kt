/*
 * Gson model for a recommend response: message, code, result flag, the nested rcode data and call
 * metadata.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.recommend

import com.google.gson.annotations.SerializedName

data class SendRecommendGson(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("call_uniq")
    private val callUniq: String?,
    @SerializedName("call_url")
    private val callUrl: String?,
    @SerializedName("isResult")
    val isResult: Boolean
)
