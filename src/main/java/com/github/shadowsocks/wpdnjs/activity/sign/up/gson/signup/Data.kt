/*
 * Carries the session token and login index read from the data object of a sign-up reply.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.up.gson.signup

import com.google.gson.annotations.SerializedName

data class Data (
    @SerializedName("session_token")
    val sessionToken: String?,
    @SerializedName("login_idx")
    val loginIdx: Int
)
