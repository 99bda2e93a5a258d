/*
 * Stores and reads deletion tombstones in the sync_tombstones table, each row holding an id, a
 * type and a deletedAt long, through suspend-style methods that pass their work and a Continuation
 * to CoroutinesRoom.execute. Every write runs inside a transaction on the shared RoomDatabase. The
 * constructor builds one insert adapter and two reusable delete statements, which the write
 * methods acquire and release around each use. TombstoneType is stored as the text of its constant
 * name and turned back into the enum by a pair of switch helpers, so reads and writes must agree
 * on the same four names. Reads run with a CancellationSignal and build each entity column by
 * column from a Cursor.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class SyncTombstoneDao_Impl implements SyncTombstoneDao {
  /**
   * Shared by every method here; all transactions and queries go through this one database object.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SyncTombstoneEntity> __insertionAdapterOfSyncTombstoneEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SyncTombstoneDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncTombstoneEntity = new EntityInsertionAdapter<SyncTombstoneEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing key overwrite it instead of
        // failing, so re-inserting a tombstone updates its type and deletedAt.
        return "INSERT OR REPLACE INTO `sync_tombstones` (`id`,`type`,`deletedAt`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SyncTombstoneEntity entity) {
        // Parameters 1 to 3 follow the column order in the INSERT; a null id is bound as SQL NULL
        // rather than skipped.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        // The enum goes in as its name text, for example PLUGIN as "PLUGIN"; a null type makes the
        // switch in the helper throw NullPointerException.
        statement.bindString(2, __TombstoneType_enumToString(entity.getType()));
        statement.bindLong(3, entity.getDeletedAt());
      }
    };
    // Compiled once and reused across calls; callers must acquire it before binding and release it
    // afterwards so the next call can reuse it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sync_tombstones WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sync_tombstones";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SyncTombstoneEntity tombstone,
      final Continuation<? super Unit> $completion) {
    // The true argument asks CoroutinesRoom to run the work in a transaction context; the returned
    // Object is the suspend result handed back through the Continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSyncTombstoneEntity.insert(tombstone);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<SyncTombstoneEntity> tombstones,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in under one transaction, so either every row lands or none do; an
          // empty list inserts nothing.
          __insertionAdapterOfSyncTombstoneEntity.insert(tombstones);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // A null id binds NULL, and since id = NULL is never true in SQL, that call deletes no
        // rows.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in the outer finally so the shared statement is returned even when the delete
          // or the transaction throws.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final Collection<String> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is rebuilt on every call because the placeholder count follows ids.size(); three
        // ids give "IN (?,?,?)".
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM sync_tombstones WHERE id IN (");
        // one bind placeholder per id
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh each call rather than shared, since its text changes with the number of
        // ids.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in the collection's iteration order from index 1; null items bind NULL and
        // so match no row.
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            // Without a WHERE clause this removes every tombstone row.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<SyncTombstoneEntity>> $completion) {
    final String _sql = "SELECT * FROM sync_tombstones";
    // The second argument is the bind-argument count, 0 here; the query object is released in the
    // finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncTombstoneEntity>>() {
      @Override
      public List<SyncTombstoneEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop; getColumnIndexOrThrow
          // throws if a column is missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          // Pre-sized to the row count; an empty table yields an empty list, never null.
          final List<SyncTombstoneEntity> _result = new ArrayList<SyncTombstoneEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final TombstoneType _tmpType;
            final String _tmp;
            // The stored name is mapped back to the enum; any text other than the four known names
            // throws IllegalArgumentException and fails the whole read.
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __TombstoneType_stringToEnum(_tmp);
            final long _tmpDeletedAt;
            _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            _result.add(new SyncTombstoneEntity(_tmpId, _tmpType, _tmpDeletedAt));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByType(final TombstoneType type,
      final Continuation<? super List<SyncTombstoneEntity>> $completion) {
    final String _sql = "SELECT * FROM sync_tombstones WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound with the same mapping the insert uses, so the filter text matches what was stored, for
    // example NOTEBOOK as "NOTEBOOK".
    _statement.bindString(_argIndex, __TombstoneType_enumToString(type));
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SyncTombstoneEntity>>() {
      @Override
      public List<SyncTombstoneEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
          final List<SyncTombstoneEntity> _result = new ArrayList<SyncTombstoneEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final TombstoneType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __TombstoneType_stringToEnum(_tmp);
            final long _tmpDeletedAt;
            _tmpDeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            _result.add(new SyncTombstoneEntity(_tmpId, _tmpType, _tmpDeletedAt));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Maps each of the four constants to its exact name; the default branch covers any other value
   * and throws.
   */
  private String __TombstoneType_enumToString(final TombstoneType _value) {
    switch (_value) {
      case CHAT:
      return "CHAT";
      case SAVED_MESSAGE:
      return "SAVED_MESSAGE";
      case PLUGIN:
      return "PLUGIN";
      case NOTEBOOK:
      return "NOTEBOOK";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Inverse of the mapping above; the match is exact and case-sensitive, so "chat" would throw.
   */
  private TombstoneType __TombstoneType_stringToEnum(final String _value) {
    switch (_value) {
      case "CHAT":
      return TombstoneType.CHAT;
      case "SAVED_MESSAGE":
      return TombstoneType.SAVED_MESSAGE;
      case "PLUGIN":
      return TombstoneType.PLUGIN;
      case "NOTEBOOK":
      return TombstoneType.NOTEBOOK;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * No type converters are needed because the enum mapping is done by the helpers in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
