/*
 * Carries a server entry form's values (isModify flag, id, title, ip, port, pw, method) between
 * Android components as a Parcelable. The nullable Boolean, Long and Int go through
 * writeValue/readValue, so a null survives the round trip. The strings use writeString/readString.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list.useradd.activity.data

import android.os.Parcel
import android.os.Parcelable

/**
 * VPN 서버 기본 폼
 *
 */
data class UserAddFormatModeDTO(
    val isModify: Boolean?,
    val id: Long?,
    val title: String?,
    val ip: String?,
    val port: Int?,
    val pw: String?,
    val method: String?
) :Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every following field into the wrong property.
     */
    constructor(source: Parcel) : this(
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(isModify)
        writeValue(id)
        writeString(title)
        writeString(ip)
        writeValue(port)
        writeString(pw)
        writeString(method)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserAddFormatModeDTO> = object : Parcelable.Creator<UserAddFormatModeDTO> {
            override fun createFromParcel(source: Parcel): UserAddFormatModeDTO = UserAddFormatModeDTO(source)
            override fun newArray(size: Int): Array<UserAddFormatModeDTO?> = arrayOfNulls(size)
        }
    }
}
