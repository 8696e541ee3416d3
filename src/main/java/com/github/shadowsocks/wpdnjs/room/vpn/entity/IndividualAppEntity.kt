package com.github.shadowsocks.wpdnjs.room.vpn.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TB_INDIVIDUAL_APP")
data class IndividualAppEntity(
                        @ColumnInfo(name = "packageName") val packageName: String
                        ,@ColumnInfo(name = "isSelect") val isSelect: Boolean
                        , @PrimaryKey(autoGenerate = true) @ColumnInfo(name="idx") val idx: Long = 0){
    /**
     * Mixes all three fields, matching the generated equals. A new entity with idx 0 therefore
     * differs from the stored copy that Room read back.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + (if (isSelect) 1 else 0)
        result = 31 * result + idx.hashCode()
        return result
    }
}
