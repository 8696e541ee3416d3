/*
 * Gson model for the data object of a recommend response, carrying an rcode string.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.recommend

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("rcode")
    val rcode: String?
)
