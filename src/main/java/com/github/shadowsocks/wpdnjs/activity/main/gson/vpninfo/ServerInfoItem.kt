/*
 * Gson model for one server entry in a VPN info list, giving its index, name, country, host, port,
 * password and method.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo

import com.google.gson.annotations.SerializedName

data class ServerInfoItem(
    @SerializedName("serverIdx")
    val serverIdx: String?,
    @SerializedName("serverName")
    val serverName: String?,
    @SerializedName("serverPw")
    val serverPw: String?,
    @SerializedName("serverCountry")
    val serverCountry: String?,
    @SerializedName("serverPort")
    val serverPort: Int,
    @SerializedName("serverHost")
    val serverHost: String?,
    @SerializedName("method")
    val method: String?
)
