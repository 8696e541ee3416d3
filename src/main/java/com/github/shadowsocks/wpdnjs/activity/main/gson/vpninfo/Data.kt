/*
 * Gson model wrapping the optional list of server entries in a VPN info response.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("serverInfo")
    val serverInfo: List<ServerInfoItem>?
)
