/*
 * Gives the whole app one Room database, at schema version 2, holding the VPN server and
 * individual app tables. It is built lazily on the first getInstance call and reused after that,
 * and callers reach the rows through the two DAO getters.
 */
package com.github.shadowsocks.wpdnjs.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.github.shadowsocks.wpdnjs.room.vpn.dao.IndividualAppDao
import com.github.shadowsocks.wpdnjs.room.vpn.dao.VpnServerDao
import com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity
import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity

@Database(entities = arrayOf(VpnServerEntity::class, IndividualAppEntity::class), version = 2)
abstract class AppRoomDatabase: RoomDatabase() {

    abstract fun vpnServerDao(): VpnServerDao
    abstract fun individualAppDao(): IndividualAppDao

    companion object {
        /**
         * Volatile, so a thread that sees the instance set without taking the lock also sees it
         * fully built.
         */
        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        fun getInstance(context: Context): AppRoomDatabase{

            if (INSTANCE == null){
                synchronized(AppRoomDatabase::class){
                    // Checked again under the lock, so two first callers build one database.
                    if (INSTANCE == null){
                        // The database holds the application context rather than the caller's, so
                        // it can outlive any activity passed in.
                        INSTANCE = Room.databaseBuilder(context.applicationContext
                                , AppRoomDatabase::class.java
                                , "vpn_manage_release.db")
                                .build()
                    }
                }
            }

            return INSTANCE!!
        }
    }
}
