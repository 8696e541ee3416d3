/*
 * Stand-in for the VPN engine's traffic report (not rebuilt here): bytes per second and totals.
 */
package com.github.shadowsocks.aidl

data class TrafficStats(
    val txRate: Long = 0,
    val rxRate: Long = 0,
    val txTotal: Long = 0,
    val rxTotal: Long = 0,
)
