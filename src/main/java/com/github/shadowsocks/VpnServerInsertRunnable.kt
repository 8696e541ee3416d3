/*
 * Runnable that replaces the stored server list with the list in data. It first deletes every row
 * whose user-added flag is false, then inserts one VpnServerEntity per serverInfo item, each
 * marked as not user-added, so rows the user added are kept.
 */
package com.github.shadowsocks

import com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo.Data
import com.github.shadowsocks.wpdnjs.activity.main.gson.vpninfo.ServerInfoItem
import com.github.shadowsocks.wpdnjs.room.AppRoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity

class VpnServerInsertRunnable(private val data: Data, private val owner: VpnServerListResponse) : Runnable {
    override fun run() {
        AppRoomDatabase.getInstance(this.owner.mainActivity.m_Context)!!.vpnServerDao().deleteByIsUserAdd(false)

        // If serverInfo is null, or any required item field is null, !! throws, and the delete
        // above has already run by then.
        for(serverInfoItem : ServerInfoItem in data.serverInfo!!) {
            AppRoomDatabase.getInstance(this.owner.mainActivity.m_Context)!!.vpnServerDao().insert(VpnServerEntity(serverInfoItem.serverIdx!!.toLong(),false,serverInfoItem.serverCountry!!,serverInfoItem.serverName!!,serverInfoItem.serverHost!!,serverInfoItem.serverPort,serverInfoItem.serverPw!!,serverInfoItem.method!!, 20))
        }
    }
}
