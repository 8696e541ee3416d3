/*
 * Builds the Room database for two entity tables. It supplies the SQLite open helper, whose
 * delegate creates, drops, opens and validates the tables; an invalidation tracker that watches
 * them; and DAO objects created on first use. On open, the delegate records the database and
 * starts the tracker before running any registered callbacks. After a migration it compares each
 * table's actual schema with the expected one and fails on any difference, and clearAllTables
 * empties both tables in one transaction.
 */
package com.github.shadowsocks.wpdnjs.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.github.shadowsocks.wpdnjs.room.vpn.dao.IndividualAppDao;
import com.github.shadowsocks.wpdnjs.room.vpn.dao.IndividualAppDao_Impl;
import com.github.shadowsocks.wpdnjs.room.vpn.dao.VpnServerDao;
import com.github.shadowsocks.wpdnjs.room.vpn.dao.VpnServerDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room schema version 2, as AppRoomDatabase declares, with two tables: vpn_server_list and
 * individual_app_list.
 */
public final class AppRoomDatabase_Impl extends AppRoomDatabase {
    /**
     * Volatile so that a DAO published by one thread under the lock is seen fully built by other
     * threads that read it without locking.
     */
    private volatile IndividualAppDao _individualAppDao;
    private volatile VpnServerDao _vpnServerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version. The two strings after the delegate are identity hashes that
        // Room checks against the value stored in room_master_table when the database opens.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // idx is the autoincrementing primary key; every other column, including the
                // separate id column, is NOT NULL with no default, so each insert must supply all
                // of them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vpn_server_list` (`id` INTEGER NOT NULL, `isUserAdd` INTEGER NOT NULL, `countryKind` TEXT NOT NULL, `title` TEXT NOT NULL, `ip` TEXT NOT NULL, `port` INTEGER NOT NULL, `password` TEXT NOT NULL, `method` TEXT NOT NULL, `latency` INTEGER NOT NULL, `idx` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `individual_app_list` (`packageName` TEXT NOT NULL, `isSelect` INTEGER NOT NULL, `idx` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the hash that must match the first hash passed to RoomOpenHelper;
                // INSERT OR REPLACE keeps a single row even if this statement runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2930190f4045fe357a6c398784f97ba')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped and room_master_table is left in place;
                // the INSERT OR REPLACE in createAllTables overwrites its row if that method runs
                // again.
                _db.execSQL("DROP TABLE IF EXISTS `vpn_server_list`");
                _db.execSQL("DROP TABLE IF EXISTS `individual_app_list`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, so it is checked before
                // looping; onOpen does the same.
                if (AppRoomDatabase_Impl.this.mCallbacks != null) {
                    int size = AppRoomDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppRoomDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set first so the invalidation tracker and the callbacks see an open
                // database.
                AppRoomDatabase_Impl.this.mDatabase = _db;
                AppRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppRoomDatabase_Impl.this.mCallbacks != null) {
                    int size = AppRoomDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppRoomDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before a migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, an SQL type, a not-null flag and a primary key
                // position, where 0 means not part of the key and only idx has 1; the map is sized
                // for the ten columns.
                HashMap<String, TableInfo.Column> _columnsVpnServerList = new HashMap<>(10);
                _columnsVpnServerList.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
                _columnsVpnServerList.put("isUserAdd", new TableInfo.Column("isUserAdd", "INTEGER", true, 0));
                _columnsVpnServerList.put("countryKind", new TableInfo.Column("countryKind", "TEXT", true, 0));
                _columnsVpnServerList.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsVpnServerList.put("ip", new TableInfo.Column("ip", "TEXT", true, 0));
                _columnsVpnServerList.put("port", new TableInfo.Column("port", "INTEGER", true, 0));
                _columnsVpnServerList.put("password", new TableInfo.Column("password", "TEXT", true, 0));
                _columnsVpnServerList.put("method", new TableInfo.Column("method", "TEXT", true, 0));
                _columnsVpnServerList.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0));
                _columnsVpnServerList.put("idx", new TableInfo.Column("idx", "INTEGER", true, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysVpnServerList = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVpnServerList = new HashSet<>(0);
                TableInfo _infoVpnServerList = new TableInfo("vpn_server_list", _columnsVpnServerList, _foreignKeysVpnServerList, _indicesVpnServerList);
                // TableInfo.read fetches the real schema, and equals compares it with the expected
                // columns, foreign keys and indices, so an extra, missing or retyped column fails
                // validation.
                TableInfo _existingVpnServerList = TableInfo.read(_db, "vpn_server_list");
                if (!_infoVpnServerList.equals(_existingVpnServerList)) {
                    // The message prints both schemas to help diagnose a faulty migration, and
                    // opening the database stops here.
                    throw new IllegalStateException("Migration didn't properly handle vpn_server_list(com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity).\n Expected:\n" + _infoVpnServerList + "\n Found:\n" + _existingVpnServerList);
                }
                HashMap<String, TableInfo.Column> _columnsIndividualAppList = new HashMap<>(3);
                _columnsIndividualAppList.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0));
                _columnsIndividualAppList.put("isSelect", new TableInfo.Column("isSelect", "INTEGER", true, 0));
                _columnsIndividualAppList.put("idx", new TableInfo.Column("idx", "INTEGER", true, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysIndividualAppList = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesIndividualAppList = new HashSet<>(0);
                // The second table is checked the same way, against its three columns.
                TableInfo _infoIndividualAppList = new TableInfo("individual_app_list", _columnsIndividualAppList, _foreignKeysIndividualAppList, _indicesIndividualAppList);
                TableInfo _existingIndividualAppList = TableInfo.read(_db, "individual_app_list");
                if (!_infoIndividualAppList.equals(_existingIndividualAppList)) {
                    throw new IllegalStateException("Migration didn't properly handle individual_app_list(com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity).\n Expected:\n" + _infoIndividualAppList + "\n Found:\n" + _existingIndividualAppList);
                }
            }

            // Runs after a migration; nothing is done here.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "d2930190f4045fe357a6c398784f97ba", "ce525199a3b7d662a9883d525862ff6d")).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker watches only the two named
        // tables.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "vpn_server_list", "individual_app_list");
    }

    @Override
    public void clearAllTables() {
        // Fails fast when called on the main thread, because the deletes run synchronously.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Both deletes share one transaction: endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so an exception in either delete rolls back both.
        super.beginTransaction();
        try {
            _db.execSQL("DELETE FROM `vpn_server_list`");
            _db.execSQL("DELETE FROM `individual_app_list`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public VpnServerDao vpnServerDao() {
        // Double-checked locking: the fast path returns an existing DAO without taking the lock,
        // and the second null check under the lock stops two threads that both saw null from each
        // building an instance.
        if (this._vpnServerDao != null) {
            return this._vpnServerDao;
        }
        synchronized (this) {
            if (this._vpnServerDao == null) {
                this._vpnServerDao = new VpnServerDao_Impl(this);
            }
            return this._vpnServerDao;
        }
    }

    @Override
    public IndividualAppDao individualAppDao() {
        // Same lazy, single-instance creation as vpnServerDao, sharing this object's lock.
        if (this._individualAppDao != null) {
            return this._individualAppDao;
        }
        synchronized (this) {
            if (this._individualAppDao == null) {
                this._individualAppDao = new IndividualAppDao_Impl(this);
            }
            return this._individualAppDao;
        }
    }
}
