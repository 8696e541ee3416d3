/*
 * Holds the nullable "update" object nested under VersionCheckGson's "data" key.
 */
package com.github.shadowsocks.wpdnjs.activity.splash.gson.versioncheck

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("update")
    val update: Update?
)
