/*
 * Reads and deletes VPN server rows, often split by whether a user added them, and inherits its
 * writes from BaseRoomDao.
 */
package com.github.shadowsocks.wpdnjs.room.vpn.dao

import androidx.room.Dao
import androidx.room.Query
import com.github.shadowsocks.wpdnjs.room.BaseRoomDao
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity

@Dao
interface VpnServerDao: BaseRoomDao<VpnServerEntity> {

    @Query("SELECT * FROM TB_VPN_SERVER WHERE isUserAdd = :arg0")
    fun selectAllByIsUserAdd(isUserAdd: Boolean) : List<VpnServerEntity>

    /**
     * Returns at most the first row with this id. id is an ordinary column and not the primary key
     * idx.
     */
    @Query("SELECT * FROM TB_VPN_SERVER WHERE id = :arg0 LIMIT 0,1")
    fun selectByDId(id:Long) : VpnServerEntity

    @Query("SELECT * FROM TB_VPN_SERVER WHERE isUserAdd = 1 ORDER BY idx DESC LIMIT 0,1")
    fun getByLastId(): VpnServerEntity

    @Query("DELETE FROM TB_VPN_SERVER WHERE id = :arg0")
    fun deleteById(id:Long)

    @Query("DELETE FROM TB_VPN_SERVER WHERE isUserAdd = :arg0")
    fun deleteByIsUserAdd(isUserAdd: Boolean)

}
