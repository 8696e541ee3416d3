/*
 * Wraps one private SharedPreferences file, named by PREF_KEY, with a typed getter for each key
 * and a setter for most keys. Each call reopens the file by name through the Context it is given,
 * so any Context of the app sees the same values. Setters use apply(), which updates the in-memory
 * values at once and writes to disk in the background. A getter called later in the same process
 * therefore sees the new value, but a process that dies right after the call may lose it. A
 * missing key never throws; each getter returns the default named in its own call.
 */
package com.github.shadowsocks.wpdnjs.data

import android.content.Context

import java.util.Locale

/**
 * 개별 App의 Preference 데이터를 관리한다.
 */
object AppPreference {

    /**
     * Every accessor reads and writes this one file, so changing the name leaves all stored values
     * behind.
     */
    private const val PREF_KEY: String = "comm_Pref"
    /**
     * These key names are part of the saved data. Renaming one makes existing values unreachable,
     * and its getter falls back to its default.
     */
    private const val PREFERENCES_TAG_ANDROID_ID = "AndroidId"
    private const val PREFERENCES_TAG_PUSH_TOKEN = "PushToken"
    private const val PREFERENCES_TAG_IS_FIRST_START = "is_first_start"
    private const val PREFERENCES_TAG_UID = "uid"
    private const val PREFERENCES_TAG_SELECT_DEVICE_LANG = "select_device_lang"
    private const val PREFERENCES_TAG_LOGIN_IDX = "login_idx"
    private const val PREFERENCES_TAG_SESSION_TOKEN = "session_token"
    private const val PREFERENCES_TAG_CURRENT_SELECT_VPN_UNIQUE = "current_select_vpn"
    private const val PREFERENCES_TAG_API_BASE_URL = "api_base_url"
    private const val PREFERENCES_TAG_RECOMMEND_IDX = "recommend_idx"
    private const val PREFERENCES_TAG_BY_PASS_MAINLAND_CHINA = "by_pass_mainland_china"
    private const val PREFERENCES_TAG_INDIVIDUAL_SELECT_APP_APPLY = "individual_select_app_apply"

    /**
     * Returns "" when nothing is stored. DeviceInfo.getStrAndroidId treats that value as missing.
     */
    fun getAndroidID(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_ANDROID_ID, "")
    }

    /**
     * The ID is stored exactly as given. getStrAndroidId only calls this with a non-empty ID.
     */
    fun setAndroidID(context: Context, androidId: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_ANDROID_ID, androidId).apply()
    }

    fun getPushToken(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_PUSH_TOKEN, "")
    }

    fun setPushToken(context: Context, pushToken: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_PUSH_TOKEN, pushToken).apply()
    }

    /**
     * Returns true when the key has never been written, and stays true until setIsFirstStart
     * stores a value.
     */
    fun isFirstStart(context: Context): Boolean? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCES_TAG_IS_FIRST_START, true)
    }

    fun setIsFirstStart(context: Context, isFirstStart: Boolean) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putBoolean(PREFERENCES_TAG_IS_FIRST_START, isFirstStart).apply()
    }

    /**
     * No method in this object writes the uid key. With nothing stored, the result is "".
     */
    fun getUid(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_UID, "")
    }

    /**
     * With nothing stored, this falls back to the language code of the default locale, such as
     * "ko". The fallback is read at call time, so it follows later changes to the system locale.
     */
    fun getSelectDeviceLang(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_SELECT_DEVICE_LANG, Locale.getDefault().language)
    }

    fun getLoginIdx(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_LOGIN_IDX, "")
    }

    fun setLoginIdx(context: Context, loginIdx: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_LOGIN_IDX, loginIdx).apply()
    }

    /**
     * Returns "" when no token has been stored, so callers cannot tell "never set" apart from "set
     * to empty".
     */
    fun getSessionToken(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_SESSION_TOKEN, "")
    }

    fun setSessionToken(context: Context, sessionToken: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_SESSION_TOKEN, sessionToken).apply()
    }

    fun getCurrentSelectVpn(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_CURRENT_SELECT_VPN_UNIQUE, "")
    }

    fun setCurrentSelectVpn(context: Context, currentSelectVpnUniq: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_CURRENT_SELECT_VPN_UNIQUE, currentSelectVpnUniq).apply()
    }

    /**
     * With nothing stored, this falls back to a built-in base URL. A value saved by setApiBaseUrl
     * replaces it for every later call.
     */
    fun getApiBaseUrl(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_API_BASE_URL, "https://backend.example/api/v1/App")
    }

    fun setApiBaseUrl(context: Context, apiBaseUrl: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_API_BASE_URL, apiBaseUrl).apply()
    }

    fun getRecommendIdx(context: Context): String? {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getString(PREFERENCES_TAG_RECOMMEND_IDX, "")
    }

    fun setRecommendIdx(context: Context, recommendIdx: String) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCES_TAG_RECOMMEND_IDX, recommendIdx).apply()
    }

    /**
     * Defaults to false, so the bypass stays off until a value is stored.
     */
    fun isByPassMainLandChina(context: Context): Boolean {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCES_TAG_BY_PASS_MAINLAND_CHINA, false)
    }

    fun setByPassMainLandChina(context: Context, isByPassMainLandChina: Boolean) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putBoolean(PREFERENCES_TAG_BY_PASS_MAINLAND_CHINA, isByPassMainLandChina).apply()
    }

    /**
     * Defaults to true, unlike the bypass flag, so per-app selection counts as applied on a fresh
     * install.
     */
    fun isIndividualSelectAppApply(context: Context): Boolean {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCES_TAG_INDIVIDUAL_SELECT_APP_APPLY, true)
    }

    fun setIndividualSelectAppApply(context: Context, isApply: Boolean) {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
                .edit().putBoolean(PREFERENCES_TAG_INDIVIDUAL_SELECT_APP_APPLY, isApply).apply()
    }
}
