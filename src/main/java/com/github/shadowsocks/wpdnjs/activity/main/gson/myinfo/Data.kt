/*
 * Gson model for the data object of a my-info response, holding optional member info.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.myinfo

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("memberInfo")
    val memberInfo: MemberInfo?
)
