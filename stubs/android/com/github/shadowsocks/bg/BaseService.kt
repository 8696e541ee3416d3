/*
 * Stand-in for the VPN engine's service states (the engine is a device-level service that is not
 * rebuilt here); see Core.
 */
package com.github.shadowsocks.bg

object BaseService {
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }
}
