/*
 * Stores and reads rows of the individual_app_list SQLite table through Room, one row per package
 * with a selection flag and an idx key. The constructor builds the statement adapters once, and
 * all of them share the given RoomDatabase. insert, update and deleteByPackageName each run one
 * statement inside a transaction that commits only if the statement returns without throwing.
 * selectAll reads every row back into entities.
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

import com.github.shadowsocks.wpdnjs.room.vpn.entity.IndividualAppEntity;

import java.util.ArrayList;
import java.util.List;

public final class IndividualAppDao_Impl implements IndividualAppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IndividualAppEntity> __insertionAdapterOfIndividualAppEntity;

  private final EntityDeletionOrUpdateAdapter<IndividualAppEntity> __updateAdapterOfIndividualAppEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

  public IndividualAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIndividualAppEntity = new EntityInsertionAdapter<IndividualAppEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound idx of 0 into NULL, so an entity with idx 0 is written with a NULL
        // idx, while idx 5 is written as 5. OR REPLACE makes a row that clashes on a uniqueness
        // constraint replace the existing one instead of failing.
        return "INSERT OR REPLACE INTO `individual_app_list`(`packageName`,`isSelect`,`idx`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndividualAppEntity value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        final int _tmp;
        // The flag is stored as 1 or 0, and selectAll reads any nonzero value back as true.
        _tmp = value.isSelect() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getIdx());
      }
    };
    // The delete adapter and the statements below are created but never kept
    new EntityDeletionOrUpdateAdapter<IndividualAppEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `individual_app_list` WHERE `idx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndividualAppEntity value) {
        stmt.bindLong(1, value.getIdx());
      }
    };
    this.__updateAdapterOfIndividualAppEntity = new EntityDeletionOrUpdateAdapter<IndividualAppEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause matches on the entity's own idx, which is also written back as the new
        // idx, so an update can change packageName and isSelect but never move a row to another
        // idx. OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `individual_app_list` SET `packageName` = ?,`isSelect` = ?,`idx` = ? WHERE `idx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IndividualAppEntity value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        final int _tmp;
        _tmp = value.isSelect() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getIdx());
        // Parameter 4 feeds the WHERE clause; if no row has this idx, nothing changes and no error
        // is raised.
        stmt.bindLong(4, value.getIdx());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM individual_app_list WHERE idx = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM individual_app_list";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM individual_app_list WHERE packageName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final IndividualAppEntity individualAppEntity) {
    // Room rejects blocking calls made inside a suspending transaction, so this check must run
    // before the database is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIndividualAppEntity.insert(individualAppEntity);
      // Marking success before endTransaction is what commits the insert; if the adapter throws,
      // endTransaction runs without the mark and rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final IndividualAppEntity individualAppEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfIndividualAppEntity.handle(individualAppEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPackageName(final String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
    int _argIndex = 1;
    // A null name binds NULL, and packageName = NULL is never true in SQL, so a null argument
    // deletes no rows.
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released in finally, after the transaction ends, so it goes back
      // for reuse even when the delete throws.
      __preparedStmtOfDeleteByPackageName.release(_stmt);
    }
  }

  @Override
  public List<IndividualAppEntity> selectAll() {
    final String _sql = "SELECT * FROM individual_app_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name, so the table's column order does not matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfIsSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelect");
      final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
      // The list is sized to the row count, and an empty table yields an empty list rather than
      // null.
      final List<IndividualAppEntity> _result = new ArrayList<IndividualAppEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IndividualAppEntity _item;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsSelect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelect);
        _tmpIsSelect = _tmp != 0;
        final long _tmpIdx;
        _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
        _item = new IndividualAppEntity(_tmpPackageName,_tmpIsSelect,_tmpIdx);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed first, then the query object is released, even if building an entity
      // throws.
      _statement.release();
    }
  }
}
