/*
 * Top-level Gson model of a sign-in reply; its data field leads to Data, then to Login.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.`in`.gson.signin

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other fields, isResult is non-null, so Gson leaves it false when the key is absent.
 */
data class SignInGson(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("data")
    val data: Data?,
    @SerializedName("isResult")
    val isResult: Boolean
)
