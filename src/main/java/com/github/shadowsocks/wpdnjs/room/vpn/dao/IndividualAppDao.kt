/*
 * Reads every stored app row and removes rows by package name, and inherits insert and update from
 * BaseRoomDao. Deleting a package that has no row changes nothing.
 */
package com.github.shadowsocks.wpdnjs.room.vpn.dao

import androidx.room.Dao
import androidx.room.Query
import com.github.shadowsocks.wpdnjs.room.BaseRoomDao
import com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity

@Dao
interface IndividualAppDao: BaseRoomDao<IndividualAppEntity> {

    @Query("SELECT * FROM TB_INDIVIDUAL_APP")
    fun selectAll() : List<IndividualAppEntity>

    @Query("DELETE FROM TB_INDIVIDUAL_APP WHERE packageName = :arg0")
    fun deleteByPackageName(packageName: String)
    
}
