/*
 * Immutable holder for one server profile: id, host, remote port, password and method.
 */
package com.github.shadowsocks.wpdnjs.data

data class VpnProfileDTO(
                         val id:Long,
                         val host: String,
                         val remotePort: Int,
                         val password:String,
                         val method: String)
