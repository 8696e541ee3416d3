/*
 * Collects the OS, the model, a device id, the app version and the package name into lateinit
 * fields when initDeviceInfo runs with a Context. Reading any of these fields earlier throws
 * UninitializedPropertyAccessException. The stored context also backs the screen getters, which
 * read the display metrics again on every call. The device id is cached through
 * Core_AppPreference, so later runs reuse the first value that was read.
 */
package com.github.shadowsocks.wpdnjs.comm

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.github.shadowsocks.wpdnjs.http.Core_AppPreference

@SuppressLint("StaticFieldLeak")
object Core_DeviceInfo {
    val SERVICE_NAME = "vpn"

    lateinit var OS: String
    lateinit var OS_VERSION: String
    lateinit var DEVICE_NAME: String
    lateinit var DEVICE_ID: String
    lateinit var APP_VERSION: String
    lateinit var APP_PACKAGE: String
    lateinit var context: Context

    fun initDeviceInfo(context: Context) {
        this.context = context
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
        return Build.VERSION.SDK_INT.toString()
    }

    fun getModel(): String {
        return Build.MODEL
    }

    fun getDeviceXpixel(): Int {
        val dm = context.resources.displayMetrics
        return dm.widthPixels
    }

    fun getDeviceYpixel(): Int {
        val dm = context.resources.displayMetrics
        return dm.heightPixels
    }

    fun getDeviceXinch(): String {
        val dm = context.resources.displayMetrics
        // Pixels divided by dots per inch gives the physical width in inches: 1080 px at 400 xdpi
        // gives 2.7, returned as "2.7".
        val x: Float = dm.widthPixels / dm.xdpi
        return x.toString()
    }

    fun getDeviceYinch(): String {
        val dm = context.resources.displayMetrics
        // Same calculation for the height, using the vertical dpi.
        val y: Float = dm.heightPixels / dm.ydpi
        return y.toString()
    }


    fun getAppVersion(context: Context): String {
        return try {
            // Falls back to "9.9.9" only when the app's own package is not found.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "9.9.9"
        }
    }

    fun getStrAndroidId(context: Context): String {
        var strAndroidid = Core_AppPreference.getAndroidID(context)
        // The cached id is used first. Settings.Secure is read only when the cache is empty and
        // the OS release is newer than 2.2.0, and only a non-empty result is stored. A null or
        // empty id ends up returned as "".
        if (TextUtils.isEmpty(strAndroidid) && chkSafetyOsVersion("2.2.0")) {
            strAndroidid =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!TextUtils.isEmpty(strAndroidid)) {
                Core_AppPreference.setAndroidID(context, strAndroidid)
            }
        }
        return strAndroidid ?: ""
    }

    // Compares the dotted version parts numerically; true when the OS release is newer.
    fun chkSafetyOsVersion(inpOsVersion: String): Boolean {
        val current = Build.VERSION.RELEASE.split(".")
        val target = inpOsVersion.split(".")
        // Missing or non-numeric parts count as 0, and the first unequal part decides. Release
        // "11" against "2.2.0" stops at 11 > 2 and returns true, while "2.2" against "2.2.0" ties
        // on every part and falls through to false.
        for (i in 0 until maxOf(current.size, target.size)) {
            val c = current.getOrNull(i)?.toIntOrNull() ?: 0
            val t = target.getOrNull(i)?.toIntOrNull() ?: 0
            if (c > t) {
                return true
            } else if (c < t) {
                break
            }
        }
        return false
    }

}
