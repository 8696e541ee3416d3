/*
 * Application subclass that, at process start, sets up and starts an AppCommModule, then calls
 * Core.init with MainActivity and enables vector drawables loaded from resources. It also keeps a
 * list of BaseActivity instances that callers register and unregister, so
 * allActivityFinishAndStartActivity can finish every listed activity and launch a new one.
 */
package com.github.shadowsocks

import android.app.Application
import android.content.Intent
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import com.github.shadowsocks.wpdnjs.AppCommModule
import com.github.shadowsocks.wpdnjs.BaseActivity
import com.github.shadowsocks.wpdnjs.comm.Dlog

class MainAppCls : Application() {
    companion object {
        var m_currentActivity : String? = null
    }

    /**
     * Kept in the order activities were added; duplicates are allowed, and remove takes out only
     * the first matching entry.
     */
    private var m_arrActivity = arrayListOf<BaseActivity>()

    override fun onCreate() {
        super.onCreate()

        var appCommModule: AppCommModule = AppCommModule(
            this,
            "appCode",
            "customerCode",
            "market"
        )

        appCommModule.isSetEnableCommFunc(true)
        appCommModule.isSetEnableDeviceInfo(true)
        // Only a true result is logged; startup continues the same way when startModule returns
        // false.
        val startModuleResult = appCommModule.startModule()

        if (startModuleResult) {
            Dlog.e("is Success Module Start")
        }

        Core.init(this, MainActivity::class)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    fun addActivityStack(curActivity: BaseActivity){
        m_arrActivity.add(curActivity)
    }

    fun finishActivityStack(curActivity: BaseActivity){
        m_arrActivity.remove(curActivity)
    }

    fun allActivityFinishAndStartActivity(curActivityNeedToStart: Intent){
        // The size is read once before the loop; Activity.finish only requests finishing, so the
        // list does not change while it is iterated.
        var arrSize : Int = m_arrActivity.size

        for(i in 0 until arrSize){
            m_arrActivity[i].finish()
        }

        // Assigning flags replaces any flags already on the intent; NEW_TASK is needed because
        // startActivity is called on the Application context, not on an Activity.
        curActivityNeedToStart.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(curActivityNeedToStart)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Core.updateNotificationChannels()
    }
}
