/*
 * Stand-in for the VPN engine's service connection (the engine is a device-level service that is
 * not rebuilt here). It binds in process to Core: the service is reported at once, every state
 * change reaches the callback, and while connected with a bandwidth timeout set, traffic is
 * measured from android.net.TrafficStats for the app's uid and reported every timeout.
 */
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection(
    private val handler: Handler = Handler(Looper.getMainLooper()),
    listenForDeath: Boolean = false,
) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) { }
        fun trafficPersisted(profileId: Long) { }
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() { }
        fun onBinderDied() { }
    }

    internal var callback: Callback? = null
    private var bandwidthTimeout = 0L
    private var startTx = 0L
    private var startRx = 0L
    private var lastTx = 0L
    private var lastRx = 0L

    private val trafficTick = object : Runnable {
        override fun run() {
            val callback = callback ?: return
            if (Core.state == BaseService.State.Connected) {
                val tx = uidBytes(android.net.TrafficStats.getUidTxBytes(Process.myUid()))
                val rx = uidBytes(android.net.TrafficStats.getUidRxBytes(Process.myUid()))
                val stats = TrafficStats(
                    (tx - lastTx) * 1000 / bandwidthTimeout, (rx - lastRx) * 1000 / bandwidthTimeout,
                    tx - startTx, rx - startRx)
                lastTx = tx
                lastRx = rx
                callback.trafficUpdated(Core.profile?.id ?: 0, stats)
            }
            if (bandwidthTimeout > 0) handler.postDelayed(this, bandwidthTimeout)
        }
    }

    /** The platform reports a negative value where it keeps no count. */
    private fun uidBytes(value: Long) = if (value < 0) 0 else value

    fun connect(context: Context, callback: Callback) {
        this.callback = callback
        Core.connections.add(this)
        callback.onServiceConnected(Core.service)
        setBandwidthTimeout(bandwidthTimeout)
    }

    fun disconnect(context: Context) {
        handler.removeCallbacks(trafficTick)
        Core.connections.remove(this)
        callback?.onServiceDisconnected()
        callback = null
    }

    fun setBandwidthTimeout(timeout: Long) {
        bandwidthTimeout = timeout
        handler.removeCallbacks(trafficTick)
        if (timeout > 0 && callback != null) {
            startTx = uidBytes(android.net.TrafficStats.getUidTxBytes(Process.myUid()))
            startRx = uidBytes(android.net.TrafficStats.getUidRxBytes(Process.myUid()))
            lastTx = startTx
            lastRx = startRx
            handler.postDelayed(trafficTick, timeout)
        }
    }

    internal fun stateChanged(state: BaseService.State, profileName: String?) =
        handler.post { callback?.stateChanged(state, profileName, null) }
}
