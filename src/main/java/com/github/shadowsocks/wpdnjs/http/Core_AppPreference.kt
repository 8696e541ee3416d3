/*
 * Reads and writes app settings in one private SharedPreferences file named by PREF_KEY. Each
 * accessor opens that file from the given Context and reads a single key. The getters return a
 * fallback when a key has never been stored. Core_CustomVolley reads these values to build the
 * common parameters of every request.
 */
package com.github.shadowsocks.wpdnjs.http

import android.content.Context
import java.util.Locale

object Core_AppPreference {
    // 내부 메모리 저장소
    private var PREF_KEY = "comm_Pref"

    // 앱 고유 아이디 태그
    private var PREFERENCES_TAG_ANDROID_ID = "AndroidId"

    // 앱 고유 아이디 태그
    private var PREFERENCES_TAG_UID = "uid"

    // 언어 선택 (ko, en)
    private var PREFERENCES_TAG_SELECT_DEVICE_LANG = "select_device_lang"

    // 로그인 아이디 seq
    private var PREFERENCES_TAG_LOGIN_IDX = "login_idx"

    // 세션토큰
    private var PREFERENCES_TAG_SESSION_TOKEN = "session_token"

    private var PREFERENCES_TAG_API_BASE_URL = "api_base_url"

    // 앱 고유 아이디
    fun getAndroidID(context: Context): String? {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        // An unset ID comes back as "" rather than null, so callers can test it with isEmpty.
        return pref.getString(
            PREFERENCES_TAG_ANDROID_ID,
            ""
        )
    }

    fun setAndroidID(context: Context, androidId: String) {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        editor.putString(
            PREFERENCES_TAG_ANDROID_ID,
            androidId
        )
        // apply() writes to disk in the background. A getter called right after this still sees
        // the new value, because it is kept in memory at once.
        editor.apply()
    }

    fun getUid(context: Context): String? {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        return pref.getString(
            PREFERENCES_TAG_UID,
            ""
        )
    }

    /*
     언어선택 태그 반환 (저장된 값이 없으면 기기 언어설정에 따라서)
     - "ko" : 한글
     - "en" : 영어
    */
    fun getSelectDeviceLang(context: Context): String? {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        // With nothing stored, the device locale's language code is returned, for example "ko" on
        // a Korean device. Any other language is passed through as is, not mapped to "en".
        return pref.getString(
            PREFERENCES_TAG_SELECT_DEVICE_LANG,
            Locale.getDefault().language
        )
    }

    fun getLoginIdx(context: Context): String? {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        // An empty string means no login has been stored. getSessionToken below follows the same
        // rule.
        return pref.getString(
            PREFERENCES_TAG_LOGIN_IDX,
            ""
        )
    }

    fun getSessionToken(context: Context): String? {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        return pref.getString(
            PREFERENCES_TAG_SESSION_TOKEN,
            ""
        )
    }

    fun getApiBaseUrl(context: Context): String? {
        val pref = context.getSharedPreferences(
            PREF_KEY,
            Context.MODE_PRIVATE
        )
        // Request paths such as "/ping" are appended to this value directly, so it must not end
        // with a slash.
        return pref.getString(
            PREFERENCES_TAG_API_BASE_URL,
            "https://api.example/api/v1/service"
        )
    }
}
