/*
 * Collects device and app identity into process-wide fields. initDeviceInfo fills the lateinit
 * properties from a Context, and reading any of them before that call throws
 * UninitializedPropertyAccessException. The Android ID is read through AppPreference, so the first
 * value taken from system settings is cached in shared preferences and reused on later runs. The
 * screen-size helpers read display metrics from CommFunc.application, not from the Context passed
 * in.
 */
package com.github.shadowsocks.wpdnjs.comm

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics

import com.github.shadowsocks.wpdnjs.data.AppPreference

object DeviceInfo {
    val SERVICE_NAME = "vpn"

    lateinit var OS:String               // OS 구분(AOS/IOS)
    lateinit var OS_VERSION:String       // OS 버전
    lateinit var APP_PACKAGE:String      // Package 명
    lateinit var DEVICE_NAME:String      // 단말명칭
    /**
     * Holds an empty string when neither the preferences nor the system settings give an ID.
     */
    lateinit var DEVICE_ID:String
    lateinit var APP_VERSION:String

    fun initDeviceInfo(context: Context)
    {
        OS = "AOS"
        OS_VERSION = getAndroidOsVersion()
        DEVICE_NAME = getModel()
        DEVICE_ID = getStrAndroidId(context)
        APP_VERSION = getAppVersion(context)
        APP_PACKAGE = context.packageName

        getDeviceXpixel()
        getDeviceYpixel()
        getDeviceXinch()
        getDeviceYinch()
    }

    fun getAndroidOsVersion(): String {
        // Returns the SDK level as decimal text: API 33 becomes "33", not a release name.
        return Build.VERSION.SDK_INT.toString()
    }

    fun getModel(): String {
        return Build.MODEL
    }

    fun getDeviceXpixel(): Int {
        return CommFunc.application.resources.displayMetrics.widthPixels
    }

    fun getDeviceYpixel(): Int {
        return CommFunc.application.applicationContext.resources.displayMetrics.heightPixels
    }

    fun getDeviceXinch(): String {
        val dpi: DisplayMetrics = CommFunc.application.resources.displayMetrics
        // Pixels divided by the horizontal density give the physical width in inches: 1080 px at
        // an xdpi of 420 gives about 2.57.
        val x = dpi.widthPixels / dpi.xdpi
        return x.toString()
    }

    fun getDeviceYinch(): String {
        val dpi: DisplayMetrics = CommFunc.application.resources.displayMetrics
        val y = dpi.heightPixels / dpi.ydpi
        return y.toString()
    }

    fun getAppVersion(context: Context): String {
        lateinit var info: PackageInfo
        val packageName: String = context.getPackageName()

        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // If the package lookup fails, the fixed string "9.9.9" is returned instead of an
            // exception being thrown.
            return "9.9.9"
        }

        return info.versionName
    }

    fun getStrAndroidId(context: Context): String {
        var strUniqueId: String?

        strUniqueId = AppPreference.getAndroidID(context)

        // A cached value wins. Only a null or empty stored value leads to a read of
        // Settings.Secure.ANDROID_ID.
        if (TextUtils.isEmpty(strUniqueId)) {
            strUniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)

            // Only a non-empty ID is saved, so a failed read is tried again on the next call.
            if (!TextUtils.isEmpty(strUniqueId)) {
                AppPreference.setAndroidID(context, strUniqueId!!)
            }
        }
        // A null result from the system settings becomes "".
        return strUniqueId ?: ""
    }
}
