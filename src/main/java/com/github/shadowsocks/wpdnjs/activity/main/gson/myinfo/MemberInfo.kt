/*
 * Gson model for one member record inside a my-info response, with every field nullable.
 */
package com.github.shadowsocks.wpdnjs.activity.main.gson.myinfo

import com.google.gson.annotations.SerializedName

data class MemberInfo(
    @SerializedName("countryNumber")
    private val countryNumber: String?,
    @SerializedName("memberIdx")
    private val memberIdx: String?,
    @SerializedName("mobile")
    private val mobile: String?,
    @SerializedName("memberName")
    private val memberName: String?,
    @SerializedName("memberId")
    val memberId: String?,
    @SerializedName("status")
    private val status: String?
)
