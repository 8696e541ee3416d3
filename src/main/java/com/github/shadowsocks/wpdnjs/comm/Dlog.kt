package com.github.shadowsocks.wpdnjs.comm

// Logging is disabled; these calls are no-ops.
object Dlog {
    /**
     * Callers still build their message strings even though nothing is logged.
     */
    fun i(message:String)
    {
    }

    fun d(message:String)
    {
    }

    fun e(message:String)
    {
    }
}
