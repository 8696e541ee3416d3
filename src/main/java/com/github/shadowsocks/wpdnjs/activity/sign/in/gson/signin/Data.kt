/*
 * Gson model for the reply's "data" object; login stays null when absent.
 */
package com.github.shadowsocks.wpdnjs.activity.sign.`in`.gson.signin

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("login")
    val login: Login?
)
