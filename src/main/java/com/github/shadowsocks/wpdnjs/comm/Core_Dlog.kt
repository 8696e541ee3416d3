package com.github.shadowsocks.wpdnjs.comm

/**
 * Messages passed to e are dropped; callers still build the string.
 */
object Core_Dlog {
    // Intentionally does nothing.
    fun e(message: String) {
    }
}
