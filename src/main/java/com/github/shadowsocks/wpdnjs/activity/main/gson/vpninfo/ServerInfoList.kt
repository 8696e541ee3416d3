/*
 * Gson top-level model for a VPN info response, whose data object holds the serverInfo list.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo

import com.google.gson.annotations.SerializedName

data class ServerInfoList(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("isResult")
    val isResult: Boolean
)
