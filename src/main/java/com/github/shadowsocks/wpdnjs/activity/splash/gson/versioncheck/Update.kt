/*
 * Holds three nullable strings that Gson fills from the matching JSON keys; a missing key leaves
 * its field null.
 */
package com.github.shadowsocks.wpdnjs.activity.splash.gson.versioncheck

import com.google.gson.annotations.SerializedName

data class Update(
    @SerializedName("updateUrl")
    val updateUrl: String?,
    @SerializedName("updateMsg")
    val updateMsg: String?,
    @SerializedName("updateType")
    val updateType: String?
)
