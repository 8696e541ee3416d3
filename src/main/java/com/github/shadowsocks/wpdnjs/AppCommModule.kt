/*
 * Collects opt-in flags through chained setters, then startModule runs the selected initializers
 * with the application context. The flags are read only in startModule, so the setters must be
 * called before it. Any exception stops the remaining steps and yields false.
 */
package com.github.shadowsocks.wpdnjs

import android.app.Application

import com.github.shadowsocks.wpdnjs.comm.CommFunc
import com.github.shadowsocks.wpdnjs.comm.Core_DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.DeviceInfo
import com.github.shadowsocks.wpdnjs.comm.Dlog

class AppCommModule(private val application:Application, appCode:String, customerCode:String, market:String) {
    private var isEnableCommFunc:Boolean  = false
    private var isSetEnableDeviceInfo:Boolean = false

    // CommFunc 모듈 초기화 하도록 그 설정을 넘기기
    fun isSetEnableCommFunc(enable:Boolean):AppCommModule
    {
        // Passing false never clears a flag that is already set, so a later false call leaves that
        // module enabled.
        if (true == enable) {
            isEnableCommFunc = true
        }
        return this
    }

    // DeviceInfo 모듈 초기화 하도록 그 설정을 넘기기
    fun isSetEnableDeviceInfo(enable:Boolean):AppCommModule
    {
        if (true == enable) {
            isSetEnableDeviceInfo = true
        }
        return this
    }

    // 모듈 설정 시작
    fun startModule():Boolean
    {
        var ret = false

        try {
            if (true == isEnableCommFunc) {
                CommFunc.initApplicationContext(application)
                Dlog.e("init initApplicationContext")
            }

            if (true == isSetEnableDeviceInfo) {
                DeviceInfo.initDeviceInfo(application)
                Core_DeviceInfo.initDeviceInfo(application)
                Dlog.e("init initDeviceInfo")
            }

            // Reached only if every enabled initializer returned without throwing; a throw from
            // DeviceInfo still leaves CommFunc initialized.
            ret = true
        }
        catch (e : Exception) {
            // 초기화 실패 시 false 반환
        }
        return ret
    }
}
