/*
 * Stand-in for the VPN engine (a device-level service that is not rebuilt here). It keeps the
 * profile that the main screen hands over, in its own preferences so that it outlasts the process
 * as a real engine's does, and walks the service states in process: Stopped ->
 * Connecting -> Connected on start, Connected -> Stopping -> Stopped on stop, each change sent to
 * every connected ShadowsocksConnection. No tunnel is made.
 */
package com.github.shadowsocks

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.gson.Gson
import kotlin.reflect.KClass

object Core {
    /** What the engine runs: the server, the mainland-China bypass and the per-app choice. */
    class Profile(
        val id: Long,
        val name: String,
        val host: String,
        val remotePort: Int,
        val password: String,
        val method: String,
        val bypassMainlandChina: Boolean,
        val proxyApps: Boolean,
        val individual: List<String>,
    )

    lateinit var app: Application
    private val store get() = app.getSharedPreferences("engine", Context.MODE_PRIVATE)
    var profile: Profile? = null
        set(value) {
            field = value
            store.edit().putString("profile", Gson().toJson(value)).apply()
        }
    var state = BaseService.State.Stopped
        private set
    internal val connections = mutableSetOf<ShadowsocksConnection>()
    internal val service = object : IShadowsocksService {
        override val state get() = Core.state.ordinal
    }

    /** The main screen's class is what a real engine's notification would open; no notification is posted here. */
    fun init(app: Application, @Suppress("UNUSED_PARAMETER") configureClass: KClass<out Any>) {
        this.app = app
        profile = Gson().fromJson(store.getString("profile", null), Profile::class.java)
        updateNotificationChannels()
    }

    fun updateNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("service-vpn", "VPN service", NotificationManager.IMPORTANCE_LOW))
        }
    }

    /** Connects with the handed-over profile; without one nothing happens. */
    fun startService() {
        if (profile == null || state.canStop) return
        change(BaseService.State.Connecting)
        change(BaseService.State.Connected)
    }

    /** Switches a running engine to the current profile. */
    fun reloadService() {
        if (!state.canStop) return startService()
        change(BaseService.State.Connecting)
        change(BaseService.State.Connected)
    }

    fun stopService() {
        if (!state.canStop) return
        change(BaseService.State.Stopping)
        change(BaseService.State.Stopped)
    }

    private fun change(newState: BaseService.State) {
        state = newState
        for (connection in connections.toList()) connection.stateChanged(newState, profile?.name)
    }
}
