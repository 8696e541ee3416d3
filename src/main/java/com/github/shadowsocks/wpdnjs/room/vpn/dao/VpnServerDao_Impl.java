/*
 * Reads and writes VPN server rows in one Room table, where servers from the API and servers the
 * user added sit side by side and differ only by the isUserAdd flag. The insert and update
 * adapters share __bindColumns for the ten column values. The two delete statements are compiled
 * once and reused. The three selects all go through __query to turn cursor rows into entities.
 * Each write runs in its own transaction that commits only when the statement finishes without
 * throwing; a throw leaves the table as it was.
 */
package com.github.shadowsocks.wpdnjs.room.vpn.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.github.shadowsocks.wpdnjs.room.vpn.entity.VpnServerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for vpn_server_list. Rows are keyed by idx; lookups and deletes by server id
 * match on the separate id column, never on idx.
 */
public final class VpnServerDao_Impl implements VpnServerDao {
  /**
   * The database every statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes one entity; its SQL replaces an existing row with the same idx.
   */
  private final EntityInsertionAdapter<VpnServerEntity> __insertionAdapterOfVpnServerEntity;

  /**
   * Rewrites every column of the row whose idx matches the entity's idx.
   */
  private final EntityDeletionOrUpdateAdapter<VpnServerEntity> __updateAdapterOfVpnServerEntity;

  /**
   * Handed out by acquire and given back by release, so later calls rebind and reuse the same
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Clears one whole group, API rows or user rows, in a single statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIsUserAdd;

  public VpnServerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVpnServerEntity = new EntityInsertionAdapter<VpnServerEntity>(__db) {
      @Override
      public String createQuery() {
        // An idx of 0 is written as NULL, so the table assigns the next autoincrement value. OR
        // REPLACE makes a row that clashes on idx replace the old row instead of failing.
        return "INSERT OR REPLACE INTO `vpn_server_list` (`id`,`isUserAdd`,`countryKind`,`title`,`ip`,`port`,`password`,`method`,`latency`,`idx`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VpnServerEntity value) {
        __bindColumns(stmt, value);
      }
    };
    this.__updateAdapterOfVpnServerEntity = new EntityDeletionOrUpdateAdapter<VpnServerEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets the new values take the place of another row they clash with on a unique
        // column, instead of failing; the eleventh argument picks the row to change by idx.
        return "UPDATE OR REPLACE `vpn_server_list` SET `id` = ?,`isUserAdd` = ?,`countryKind` = ?,`title` = ?,`ip` = ?,`port` = ?,`password` = ?,`method` = ?,`latency` = ?,`idx` = ? WHERE `idx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VpnServerEntity value) {
        __bindColumns(stmt, value);
        // Index 11 fills the WHERE idx; index 10 has already set idx to the same value, so the row
        // keeps its key. For an entity with idx 7, both placeholders receive 7.
        stmt.bindLong(11, value.getIdx());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the id column, so every row carrying that id is removed, whatever its isUserAdd
        // flag.
        final String _query = "DELETE FROM vpn_server_list WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIsUserAdd = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vpn_server_list WHERE isUserAdd = ?";
        return _query;
      }
    };
  }

  /**
   * Binds the ten columns in table order; the flag is stored as 1 or 0, and reads turn any
   * non-zero value back into true.
   */
  private static void __bindColumns(SupportSQLiteStatement stmt, VpnServerEntity value) {
    stmt.bindLong(1, value.getId());
    // True becomes 1 and false becomes 0; deleteByIsUserAdd and the selects bind the flag the same
    // way, so their WHERE clauses match what is stored.
    stmt.bindLong(2, value.isUserAdd() ? 1 : 0);
    stmt.bindString(3, value.getCountryKind());
    stmt.bindString(4, value.getTitle());
    stmt.bindString(5, value.getIp());
    stmt.bindLong(6, value.getPort());
    stmt.bindString(7, value.getPassword());
    stmt.bindString(8, value.getMethod());
    stmt.bindLong(9, value.getLatency());
    // Slot 10 feeds nullif in the insert and the SET idx in the update.
    stmt.bindLong(10, value.getIdx());
  }

  @Override
  public void insert(final VpnServerEntity item) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if insert returns; if insert throws, endTransaction
    // in finally rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVpnServerEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VpnServerEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches the stored row by idx; when no row has that idx nothing changes.
      __updateAdapterOfVpnServerEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and released only after it closes, so it
    // goes back for reuse once the delete is finished.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteByIsUserAdd(final boolean isUserAdd) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIsUserAdd.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Same 1 or 0 encoding that __bindColumns writes.
    _tmp = isUserAdd ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByIsUserAdd.release(_stmt);
    }
  }

  @Override
  public List<VpnServerEntity> selectAllByIsUserAdd(final boolean isUserAdd) {
    // The 1 is the number of arguments; __query releases this pooled statement when it is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vpn_server_list WHERE isUserAdd = ?", 1);
    _statement.bindLong(1, isUserAdd ? 1 : 0);
    return __query(_statement);
  }

  @Override
  public VpnServerEntity selectByDId(final long id) {
    // LIMIT 0,1 skips nothing and keeps one row, so when several rows share the id, only the first
    // row the query yields is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vpn_server_list WHERE id = ? LIMIT 0,1", 1);
    _statement.bindLong(1, id);
    // No row with this id gives null.
    final List<VpnServerEntity> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public VpnServerEntity getByLastId() {
    // No user-added row gives null.
    final List<VpnServerEntity> _result = __query(RoomSQLiteQuery.acquire("SELECT * FROM vpn_server_list WHERE isUserAdd = 1 ORDER BY idx DESC LIMIT 0,1", 0));
    // Of the user-added rows, this is the one with the largest idx; with idx values 3, 8 and 5,
    // the row with idx 8 is returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Runs a select over vpn_server_list and maps every row it returns.
   */
  private List<VpnServerEntity> __query(final RoomSQLiteQuery _statement) {
    // Throws if called inside a Room transaction that is running as a suspending call.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Throws if the table lacks one of these columns, rather than reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsUserAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "isUserAdd");
      final int _cursorIndexOfCountryKind = CursorUtil.getColumnIndexOrThrow(_cursor, "countryKind");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "ip");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
      final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
      // Sized from the row count, so adding the rows does not grow the list again.
      final List<VpnServerEntity> _result = new ArrayList<VpnServerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new VpnServerEntity(_cursor.getLong(_cursorIndexOfId),
            _cursor.getInt(_cursorIndexOfIsUserAdd) != 0,
            _cursor.getString(_cursorIndexOfCountryKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getString(_cursorIndexOfIp),
            _cursor.getInt(_cursorIndexOfPort),
            _cursor.getString(_cursorIndexOfPassword),
            _cursor.getString(_cursorIndexOfMethod),
            _cursor.getInt(_cursorIndexOfLatency),
            _cursor.getLong(_cursorIndexOfIdx)));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws; the statement
      // goes back to the pool, so callers must not use it afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
