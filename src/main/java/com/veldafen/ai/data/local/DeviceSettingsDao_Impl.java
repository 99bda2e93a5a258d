/*
 * Stores and reads device settings in the device_settings table of a Room database. The insertion
 * adapter built in the constructor turns an entity into a twelve-value INSERT OR REPLACE, and
 * upsert runs it inside a transaction. Both get and observe select the row whose id is 1 and map
 * its columns back into an entity. The get method does this once as a suspending call, while
 * observe returns a Flow that queries again whenever the table changes. Flags are kept as 0 or 1
 * integers in both directions.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class DeviceSettingsDao_Impl implements DeviceSettingsDao {
  /**
   * Shared by the insertion adapter and every query; all reads and writes are scheduled through it
   * by CoroutinesRoom.
   */
  private final RoomDatabase db;

  /**
   * Built once per DAO and reused by each upsert, so its statement text and its bind order must
   * always change together.
   */
  private final EntityInsertionAdapter<DeviceSettingsEntity> __insertionAdapterOfDeviceSettingsEntity;

  public DeviceSettingsDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDeviceSettingsEntity = new EntityInsertionAdapter<DeviceSettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose key collides with an existing row delete that row and
        // write the new one, which lets one statement both create and overwrite the settings; the
        // twelve placeholders are filled by bind in the column order listed here.
        return "INSERT OR REPLACE INTO `device_settings` (`id`,`contextSize`,`batchSize`,`ubatchSize`,`cpuThreads`,`flashAttnType`,`typeK`,`typeV`,`useMlock`,`useMmap`,`enableRepack`,`backendMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final DeviceSettingsEntity entity) {
        // Parameter indexes start at 1 and follow the column list in createQuery, so adding,
        // removing or moving a column means renumbering every later bind.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getContextSize());
        statement.bindLong(3, entity.getBatchSize());
        statement.bindLong(4, entity.getUbatchSize());
        statement.bindLong(5, entity.getCpuThreads());
        statement.bindLong(6, entity.getFlashAttnType());
        statement.bindLong(7, entity.getTypeK());
        statement.bindLong(8, entity.getTypeV());
        // SQLite has no boolean type, so each flag is written as 1 for true and 0 for false; the
        // readers below treat any non-zero value as true.
        final int _tmp = entity.getUseMlock() ? 1 : 0;
        statement.bindLong(9, _tmp);
        final int _tmp_1 = entity.getUseMmap() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        final int _tmp_2 = entity.getEnableRepack() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        statement.bindLong(12, entity.getBackendMode());
      }
    };
  }

  /**
   * Suspends until the write completes and then resumes with Unit; the true flag tells
   * CoroutinesRoom that the block is a transaction.
   */
  @Override
  public Object upsert(final DeviceSettingsEntity settings,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if insert returns normally; if insert throws,
        // endTransaction in the finally block ends the transaction without committing, and the
        // exception propagates to the caller.
        db.beginTransaction();
        try {
          __insertionAdapterOfDeviceSettingsEntity.insert(settings);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Runs the query once and resumes with the mapped entity, or with null when no row has id 1, for
   * example before the first upsert.
   */
  @Override
  public Object get(final Continuation<? super DeviceSettingsEntity> $completion) {
    final String _sql = "SELECT * FROM device_settings WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Handed to CoroutinesRoom so that cancelling the calling coroutine can also cancel the
    // running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<DeviceSettingsEntity>() {
      @Override
      public DeviceSettingsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are looked up before moveToFirst, so if any of these columns is missing
          // the call throws even when no row matches.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contextSize");
          final int _cursorIndexOfBatchSize = CursorUtil.getColumnIndexOrThrow(_cursor, "batchSize");
          final int _cursorIndexOfUbatchSize = CursorUtil.getColumnIndexOrThrow(_cursor, "ubatchSize");
          final int _cursorIndexOfCpuThreads = CursorUtil.getColumnIndexOrThrow(_cursor, "cpuThreads");
          final int _cursorIndexOfFlashAttnType = CursorUtil.getColumnIndexOrThrow(_cursor, "flashAttnType");
          final int _cursorIndexOfTypeK = CursorUtil.getColumnIndexOrThrow(_cursor, "typeK");
          final int _cursorIndexOfTypeV = CursorUtil.getColumnIndexOrThrow(_cursor, "typeV");
          final int _cursorIndexOfUseMlock = CursorUtil.getColumnIndexOrThrow(_cursor, "useMlock");
          final int _cursorIndexOfUseMmap = CursorUtil.getColumnIndexOrThrow(_cursor, "useMmap");
          final int _cursorIndexOfEnableRepack = CursorUtil.getColumnIndexOrThrow(_cursor, "enableRepack");
          final int _cursorIndexOfBackendMode = CursorUtil.getColumnIndexOrThrow(_cursor, "backendMode");
          final DeviceSettingsEntity _result;
          // Only the first row is mapped; an empty result falls through to the null branch instead
          // of throwing.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpContextSize;
            _tmpContextSize = _cursor.getInt(_cursorIndexOfContextSize);
            final int _tmpBatchSize;
            _tmpBatchSize = _cursor.getInt(_cursorIndexOfBatchSize);
            final int _tmpUbatchSize;
            _tmpUbatchSize = _cursor.getInt(_cursorIndexOfUbatchSize);
            final int _tmpCpuThreads;
            _tmpCpuThreads = _cursor.getInt(_cursorIndexOfCpuThreads);
            final int _tmpFlashAttnType;
            _tmpFlashAttnType = _cursor.getInt(_cursorIndexOfFlashAttnType);
            final int _tmpTypeK;
            _tmpTypeK = _cursor.getInt(_cursorIndexOfTypeK);
            final int _tmpTypeV;
            _tmpTypeV = _cursor.getInt(_cursorIndexOfTypeV);
            final boolean _tmpUseMlock;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUseMlock);
            // Only 0 becomes false; a stored 1, 2 or -1 all read back as true.
            _tmpUseMlock = _tmp != 0;
            final boolean _tmpUseMmap;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUseMmap);
            _tmpUseMmap = _tmp_1 != 0;
            final boolean _tmpEnableRepack;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEnableRepack);
            _tmpEnableRepack = _tmp_2 != 0;
            final int _tmpBackendMode;
            _tmpBackendMode = _cursor.getInt(_cursorIndexOfBackendMode);
            _result = new DeviceSettingsEntity(_tmpId,_tmpContextSize,_tmpBatchSize,_tmpUbatchSize,_tmpCpuThreads,_tmpFlashAttnType,_tmpTypeK,_tmpTypeV,_tmpUseMlock,_tmpUseMmap,_tmpEnableRepack,_tmpBackendMode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally happens whether mapping
          // succeeded or threw, and the released statement is not touched again by this call.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that emits the current row, or null when id 1 is absent, when it is collected
   * and again after each change to device_settings; the declared Flow type is raw, but the values
   * it emits are DeviceSettingsEntity or null.
   */
  @Override
  public kotlinx.coroutines.flow.Flow observe() {
    final String _sql = "SELECT * FROM device_settings WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable only when a table named in this array is invalidated, so writes to
    // any other table never trigger an emission; false means the query is not wrapped in a
    // transaction.
    return CoroutinesRoom.createFlow(db, false, new String[] {"device_settings"}, new Callable<DeviceSettingsEntity>() {
      @Override
      public DeviceSettingsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contextSize");
          final int _cursorIndexOfBatchSize = CursorUtil.getColumnIndexOrThrow(_cursor, "batchSize");
          final int _cursorIndexOfUbatchSize = CursorUtil.getColumnIndexOrThrow(_cursor, "ubatchSize");
          final int _cursorIndexOfCpuThreads = CursorUtil.getColumnIndexOrThrow(_cursor, "cpuThreads");
          final int _cursorIndexOfFlashAttnType = CursorUtil.getColumnIndexOrThrow(_cursor, "flashAttnType");
          final int _cursorIndexOfTypeK = CursorUtil.getColumnIndexOrThrow(_cursor, "typeK");
          final int _cursorIndexOfTypeV = CursorUtil.getColumnIndexOrThrow(_cursor, "typeV");
          final int _cursorIndexOfUseMlock = CursorUtil.getColumnIndexOrThrow(_cursor, "useMlock");
          final int _cursorIndexOfUseMmap = CursorUtil.getColumnIndexOrThrow(_cursor, "useMmap");
          final int _cursorIndexOfEnableRepack = CursorUtil.getColumnIndexOrThrow(_cursor, "enableRepack");
          final int _cursorIndexOfBackendMode = CursorUtil.getColumnIndexOrThrow(_cursor, "backendMode");
          final DeviceSettingsEntity _result;
          // Mapping matches get exactly, so a change to the columns or their conversion has to be
          // made in both methods.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpContextSize;
            _tmpContextSize = _cursor.getInt(_cursorIndexOfContextSize);
            final int _tmpBatchSize;
            _tmpBatchSize = _cursor.getInt(_cursorIndexOfBatchSize);
            final int _tmpUbatchSize;
            _tmpUbatchSize = _cursor.getInt(_cursorIndexOfUbatchSize);
            final int _tmpCpuThreads;
            _tmpCpuThreads = _cursor.getInt(_cursorIndexOfCpuThreads);
            final int _tmpFlashAttnType;
            _tmpFlashAttnType = _cursor.getInt(_cursorIndexOfFlashAttnType);
            final int _tmpTypeK;
            _tmpTypeK = _cursor.getInt(_cursorIndexOfTypeK);
            final int _tmpTypeV;
            _tmpTypeV = _cursor.getInt(_cursorIndexOfTypeV);
            final boolean _tmpUseMlock;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUseMlock);
            _tmpUseMlock = _tmp != 0;
            final boolean _tmpUseMmap;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUseMmap);
            _tmpUseMmap = _tmp_1 != 0;
            final boolean _tmpEnableRepack;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEnableRepack);
            _tmpEnableRepack = _tmp_2 != 0;
            final int _tmpBackendMode;
            _tmpBackendMode = _cursor.getInt(_cursorIndexOfBackendMode);
            _result = new DeviceSettingsEntity(_tmpId,_tmpContextSize,_tmpBatchSize,_tmpUbatchSize,_tmpCpuThreads,_tmpFlashAttnType,_tmpTypeK,_tmpTypeV,_tmpUseMlock,_tmpUseMmap,_tmpEnableRepack,_tmpBackendMode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike get, only the cursor is closed here, because the same statement runs again on
          // the next emission.
          _cursor.close();
        }
      }

      // The query is reused by every emission, so it is released only when the callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Empty because every column maps directly to an int or a boolean, so no type converters take
   * part in the mapping.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
