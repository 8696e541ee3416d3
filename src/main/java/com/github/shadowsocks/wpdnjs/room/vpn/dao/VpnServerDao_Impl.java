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
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VpnServerEntity> __insertionAdapterOfVpnServerEntity;

  private final EntityDeletionOrUpdateAdapter<VpnServerEntity> __updateAdapterOfVpnServerEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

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
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // The flag is stored as 1 or 0; reads turn any non-zero value back into true.
        _tmp = value.isUserAdd() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getCountryKind() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountryKind());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getIp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIp());
        }
        stmt.bindLong(6, value.getPort());
        if (value.getPassword() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPassword());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMethod());
        }
        stmt.bindLong(9, value.getLatency());
        stmt.bindLong(10, value.getIdx());
      }
    };
    this.__updateAdapterOfVpnServerEntity = new EntityDeletionOrUpdateAdapter<VpnServerEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `vpn_server_list` SET `id` = ?,`isUserAdd` = ?,`countryKind` = ?,`title` = ?,`ip` = ?,`port` = ?,`password` = ?,`method` = ?,`latency` = ?,`idx` = ? WHERE `idx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VpnServerEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isUserAdd() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getCountryKind() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountryKind());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getIp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIp());
        }
        stmt.bindLong(6, value.getPort());
        if (value.getPassword() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPassword());
        }
        if (value.getMethod() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMethod());
        }
        stmt.bindLong(9, value.getLatency());
        stmt.bindLong(10, value.getIdx());
        stmt.bindLong(11, value.getIdx());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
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

  @Override
  public void insert(final VpnServerEntity item) {
    __db.assertNotSuspendingTransaction();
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
    final String _sql = "SELECT * FROM vpn_server_list WHERE isUserAdd = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isUserAdd ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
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
      final List<VpnServerEntity> _result = new ArrayList<VpnServerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VpnServerEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsUserAdd;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUserAdd);
        _tmpIsUserAdd = _tmp_1 != 0;
        final String _tmpCountryKind;
        _tmpCountryKind = _cursor.getString(_cursorIndexOfCountryKind);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpIp;
        _tmpIp = _cursor.getString(_cursorIndexOfIp);
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpMethod;
        _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        final int _tmpLatency;
        _tmpLatency = _cursor.getInt(_cursorIndexOfLatency);
        final long _tmpIdx;
        _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
        _item = new VpnServerEntity(_tmpId,_tmpIsUserAdd,_tmpCountryKind,_tmpTitle,_tmpIp,_tmpPort,_tmpPassword,_tmpMethod,_tmpLatency,_tmpIdx);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VpnServerEntity selectByDId(final long id) {
    final String _sql = "SELECT * FROM vpn_server_list WHERE id = ? LIMIT 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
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
      final VpnServerEntity _result;
      // No row with this id gives null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsUserAdd;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUserAdd);
        _tmpIsUserAdd = _tmp != 0;
        final String _tmpCountryKind;
        _tmpCountryKind = _cursor.getString(_cursorIndexOfCountryKind);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpIp;
        _tmpIp = _cursor.getString(_cursorIndexOfIp);
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpMethod;
        _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        final int _tmpLatency;
        _tmpLatency = _cursor.getInt(_cursorIndexOfLatency);
        final long _tmpIdx;
        _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
        _result = new VpnServerEntity(_tmpId,_tmpIsUserAdd,_tmpCountryKind,_tmpTitle,_tmpIp,_tmpPort,_tmpPassword,_tmpMethod,_tmpLatency,_tmpIdx);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VpnServerEntity getByLastId() {
    final String _sql = "SELECT * FROM vpn_server_list ORDER BY idx DESC LIMIT 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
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
      final VpnServerEntity _result;
      // An empty table gives null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsUserAdd;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUserAdd);
        _tmpIsUserAdd = _tmp != 0;
        final String _tmpCountryKind;
        _tmpCountryKind = _cursor.getString(_cursorIndexOfCountryKind);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpIp;
        _tmpIp = _cursor.getString(_cursorIndexOfIp);
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpMethod;
        _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        final int _tmpLatency;
        _tmpLatency = _cursor.getInt(_cursorIndexOfLatency);
        final long _tmpIdx;
        _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
        _result = new VpnServerEntity(_tmpId,_tmpIsUserAdd,_tmpCountryKind,_tmpTitle,_tmpIp,_tmpPort,_tmpPassword,_tmpMethod,_tmpLatency,_tmpIdx);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
