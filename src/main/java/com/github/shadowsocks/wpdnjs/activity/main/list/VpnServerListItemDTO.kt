/*
 * Carries one VPN server row (connection settings, display fields, status and latency) and lets it
 * pass between Android components as a Parcelable. The secondary constructor reads the twelve
 * fields back in the same order writeToParcel writes them, and CREATOR hands that constructor to
 * the framework when a parcel is unpacked.
 */
package com.github.shadowsocks.wpdnjs.activity.main.list

import android.os.Parcel
import android.os.Parcelable

data class VpnServerListItemDTO(
    val isGroup:Boolean?,
    val isUserAdd:Boolean?,
    private val position:Int?,
    val country_kind:String?,
    val name:String?,
    val id:Long?,
    val host:String?,
    val port:Int?,
    val pw:String?,
    val method:String?,
    val status:String?,
    private val latency:Int?,
):
    Parcelable {

    /**
     * Nullable primitives go through readValue so that a null written by writeValue comes back as
     * null; reordering these reads without matching writeToParcel shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(isGroup)
        writeValue(isUserAdd)
        writeValue(position)
        writeString(country_kind)
        writeString(name)
        writeValue(id)
        writeString(host)
        writeValue(port)
        writeString(pw)
        writeString(method)
        writeString(status)
        writeValue(latency)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VpnServerListItemDTO> = object : Parcelable.Creator<VpnServerListItemDTO> {
            override fun createFromParcel(source: Parcel): VpnServerListItemDTO = VpnServerListItemDTO(source)
            override fun newArray(size: Int): Array<VpnServerListItemDTO?> = arrayOfNulls(size)
        }
    }
}
