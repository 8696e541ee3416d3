package com.github.shadowsocks.wpdnjs.room.vpn.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TB_VPN_SERVER")
data class VpnServerEntity (@ColumnInfo(name = "id") val id: Long,
                       @ColumnInfo(name = "isUserAdd") val isUserAdd: Boolean,
                       @ColumnInfo(name = "countryKind") val countryKind: String,
                       @ColumnInfo(name = "title") var title: String,
                       @ColumnInfo(name = "ip") var ip: String,
                       @ColumnInfo(name = "port") var port: Int,
                       @ColumnInfo(name = "password") var password: String,
                       @ColumnInfo(name = "method") var method: String,
                       @ColumnInfo(name = "latency") val latency: Int,
                       @PrimaryKey(autoGenerate = true) @ColumnInfo(name="idx") val idx: Long = 0){
    /**
     * Folds every field, idx included, with the 31 multiplier, so it agrees with the generated
     * equals. Changing a var such as port after the entity is placed in a HashSet changes its
     * hash, and the set can no longer find it.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (if (isUserAdd) 1 else 0)
        result = 31 * result + countryKind.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + ip.hashCode()
        result = 31 * result + port.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + latency.hashCode()
        result = 31 * result + idx.hashCode()
        return result
    }
}
