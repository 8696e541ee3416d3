/*
 * Shared write methods for Room DAOs of any entity type. Insert replaces a row whose primary key
 * already exists.
 */
package com.github.shadowsocks.wpdnjs.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Dao
interface BaseRoomDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: T)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(item: T)

}
