/*
 * Stand-in for the VPN engine's service interface (not rebuilt here); see com.github.shadowsocks.Core.
 */
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    /** Ordinal of com.github.shadowsocks.bg.BaseService.State. */
    val state: Int
}
