/*
 * Gson model of the login block; every field is nullable, so any missing key deserializes to null.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.`in`.gson.signin

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("memberIdx")
    val memberIdx: String?,
    @SerializedName("sessionToken")
    val sessionToken: String?,
    @SerializedName("userMsg")
    val userMsg: String?
)
