/*
 * Holds the authcode value that Gson reads from a JSON data object.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.up.gson.auth

import com.google.gson.annotations.SerializedName

data class Data (
    @SerializedName("authcode")
    val authcode: String?
)
