/*
 * Activity with two roles, chosen by the launching intent's action. For ACTION_CREATE_SHORTCUT it
 * builds a shortcut with id "toggle" that relaunches this activity with ACTION_MAIN, returns it as
 * the result and finishes. For any other action it binds through ShadowsocksConnection and, on API
 * 25 and above, reports use of the shortcut. When onServiceConnected supplies the service, it
 * starts or stops the service, then finishes, and onDestroy unbinds.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService

import kr.one.vpn.android.R

class QuickToggleShortcut : Activity(), ShadowsocksConnection.Callback {
    private val connection = ShadowsocksConnection()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent.action) {
            Intent.ACTION_CREATE_SHORTCUT -> {
                val shortcut = ShortcutInfoCompat.Builder(this, "toggle")
                        .setIntent(Intent(this, QuickToggleShortcut::class.java).setAction(Intent.ACTION_MAIN))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_qu_shadowsocks_launcher))
                        .setShortLabel(getString(R.string.quick_toggle))
                        .build()
                setResult(Activity.RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(this, shortcut))
                finish()
            }
            else -> {
                connection.connect(this, this)
                // reportShortcutUsed exists only from API 25 (N_MR1), and the id must match the
                // "toggle" id given to the builder above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ContextCompat.getSystemService(this, ShortcutManager::class.java)!!.reportShortcutUsed("toggle")
            }
        }
    }
    override fun onServiceConnected(service: IShadowsocksService) {
        // service.state is used as an index into State.values(), so a value outside that range
        // throws ArrayIndexOutOfBoundsException.
        val state = BaseService.State.values()[service.state]
        when {
            // canStop is checked first. A state that is neither stoppable nor Stopped leaves the
            // service as it is, but the activity still finishes.
            state.canStop -> Core.stopService()
            state == BaseService.State.Stopped -> Core.startService()
        }
        finish()
    }
    override fun onDestroy() {
        connection.disconnect(this)
        super.onDestroy()
    }

    /**
     * Later state updates are ignored, because the toggle acts only on the state read once in
     * onServiceConnected.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) { }
}
