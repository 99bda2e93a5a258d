/*
 * Implements GeneratedImageDao on a Room database whose generated_images table keeps one row of
 * fourteen columns per GeneratedImageEntity. The write calls are insert, delete by id, delete all,
 * favorite toggle and path rewrite; each runs as a suspend call inside its own transaction. The
 * insert uses an insertion adapter, and the other writes use a shared statement that is acquired,
 * bound, executed and released. The reads either run once (getImageById) or are Flows that re-run
 * their query when Room reports a change to generated_images, so writes to that table make them
 * emit again. Every entity read maps cursor columns back the same way: nullable text stays null,
 * and isFavorite turns from 0/1 into a boolean.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class GeneratedImageDao_Impl implements GeneratedImageDao {
  /**
   * Every statement, query and transaction here goes through this database, and the write methods
   * call beginTransaction and endTransaction on it directly.
   */
  private final RoomDatabase __db;

  /**
   * Turns one GeneratedImageEntity into an INSERT OR REPLACE by binding its fourteen fields to the
   * placeholders in column order.
   */
  private final EntityInsertionAdapter<GeneratedImageEntity> __insertionAdapterOfGeneratedImageEntity;

  /**
   * Each shared statement holds one fixed SQL string and hands out a reusable compiled statement
   * through acquire. Callers must hand it back with release, which every method below does in a
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteImageById;

  private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllImages;

  private final SharedSQLiteStatement __preparedStmtOfUpdateImagePath;

  public GeneratedImageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeneratedImageEntity = new EntityInsertionAdapter<GeneratedImageEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // If an insert conflicts with an existing row on a unique or primary key constraint, OR
        // REPLACE removes that row and writes the new one instead of failing, so insertImage also
        // acts as an upsert. This column order fixes the bind indexes used in bind below.
        return "INSERT OR REPLACE INTO `generated_images` (`id`,`prompt`,`negativePrompt`,`imagePath`,`width`,`height`,`steps`,`cfgScale`,`seed`,`sampleMethod`,`modelName`,`generationTimeMs`,`createdAt`,`isFavorite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GeneratedImageEntity entity) {
        // Placeholders start at 1. Each nullable text field gets an explicit null check, so a
        // missing value is stored as SQL NULL.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getPrompt() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPrompt());
        }
        if (entity.getNegativePrompt() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNegativePrompt());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImagePath());
        }
        // The int fields width, height and steps widen to long for bindLong without any loss.
        statement.bindLong(5, entity.getWidth());
        statement.bindLong(6, entity.getHeight());
        statement.bindLong(7, entity.getSteps());
        // Like the neighbouring calls, this one takes the position 8 first and the value second.
        statement.bindDouble(8, entity.getCfgScale());
        statement.bindLong(9, entity.getSeed());
        if (entity.getSampleMethod() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSampleMethod());
        }
        if (entity.getModelName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getModelName());
        }
        // Both timestamps are stored as plain longs, and createdAt is the key for the ORDER BY
        // createdAt DESC in the list queries, so larger values are listed first.
        statement.bindLong(12, entity.getGenerationTimeMs());
        statement.bindLong(13, entity.getCreatedAt());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers turn any nonzero value back into true, and getFavoriteImages filters on
        // isFavorite = 1.
        final int relatedInt = entity.isFavorite() ? 1 : 0;
        statement.bindLong(14, relatedInt);
      }
    };
    this.__preparedStmtOfDeleteImageById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM generated_images WHERE id = ?";
        return _query;
      }
    };
    // Placeholder 1 is the new flag as 0 or 1 and placeholder 2 is the row id, which matches the
    // bind order in setFavorite.
    this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE generated_images SET isFavorite = ? WHERE id = ?";
        return _query;
      }
    };
    // With no WHERE clause, this statement clears every row of the table.
    this.__preparedStmtOfDeleteAllImages = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM generated_images";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateImagePath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows are matched by their current imagePath rather than by id, so all rows that share
        // oldPath are rewritten together. The bind order is newPath, width, height, oldPath.
        final String _query = "UPDATE generated_images SET imagePath = ?, width = ?, height = ? WHERE imagePath = ?";
        return _query;
      }
    };
  }

  /**
   * CoroutinesRoom.execute runs the callable with inTransaction set to true and resumes the
   * continuation with Unit. The Object return type is how a Kotlin suspend function looks from
   * Java.
   */
  @Override
  public Object insertImage(final GeneratedImageEntity image,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful must run before endTransaction in the finally block. Otherwise
        // endTransaction rolls the insert back, which is also what happens if insert throws.
        __db.beginTransaction();
        try {
          __insertionAdapterOfGeneratedImageEntity.insert(image);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the row whose id equals the argument. If no row matches, that is not an error and the
   * call still completes with Unit.
   */
  @Override
  public Object deleteImageById(final String id, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction begins. The outer finally hands it back
        // even if execution or the transaction throws, so the next caller can acquire it again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteImageById.acquire();
        // A null id binds SQL NULL, and id = NULL is never true in SQL, so such a call deletes
        // nothing.
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of affected rows, but that count is dropped
            // here, so callers only learn that the call finished.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteImageById.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Changing the flag invalidates generated_images, so observers of getFavoriteImages get a new
   * list with the row added or removed.
   */
  @Override
  public Object setFavorite(final String id, final boolean isFavorite,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetFavorite.acquire();
        // Uses the same 1/0 encoding as the insertion adapter: true binds 1, which makes the row
        // match WHERE isFavorite = 1.
        final int _tmp = isFavorite ? 1 : 0;
        _stmt.bindLong(1, _tmp);
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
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
          __preparedStmtOfSetFavorite.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * All rows are removed in one transaction, so observers see the table go straight from its old
   * contents to empty, and getImageCount then emits 0.
   */
  @Override
  public Object deleteAllImages(final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllImages.acquire();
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
          __preparedStmtOfDeleteAllImages.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Example: with oldPath "a.png", newPath "b.png", width 512 and height 768, every row whose
   * imagePath was "a.png" ends up with path "b.png", width 512 and height 768.
   */
  @Override
  public Object updateImagePath(final String oldPath, final String newPath, final int width,
      final int height, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImagePath.acquire();
        if (newPath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, newPath);
        }
        _stmt.bindLong(2, width);
        _stmt.bindLong(3, height);
        // As in deleteImageById, a null oldPath binds NULL, and imagePath = NULL matches no row,
        // so nothing changes.
        if (oldPath == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindString(4, oldPath);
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
          __preparedStmtOfUpdateImagePath.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns rows newest first by createdAt. The query object is built once and reused by every
   * re-run of the flow, so it is released only in finalize rather than after each run.
   */
  @Override
  public Flow getAllImages() {
    final String _sql = "SELECT * FROM generated_images ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which table's invalidation re-runs the callable. The false
    // argument means the read opens no transaction of its own.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"generated_images"}, new Callable<List<GeneratedImageEntity>>() {
      @Override
      @NonNull
      public List<GeneratedImageEntity> call() throws Exception {
        // The cursor is closed after every run, while the query object stays alive for the next
        // emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name rather than assumed from the SELECT * order, and
          // getColumnIndexOrThrow fails if a column is missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfNegativePrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "negativePrompt");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfCfgScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cfgScale");
          final int _cursorIndexOfSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "seed");
          final int _cursorIndexOfSampleMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleMethod");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfGenerationTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "generationTimeMs");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          // The list is sized up front to the row count. An empty table yields an empty list, not
          // null.
          final List<GeneratedImageEntity> _result = new ArrayList<GeneratedImageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeneratedImageEntity _item;
            final String _tmpId;
            // Each text column is checked with isNull first, so an SQL NULL becomes a Java null.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPrompt;
            if (_cursor.isNull(_cursorIndexOfPrompt)) {
              _tmpPrompt = null;
            } else {
              _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            }
            final String _tmpNegativePrompt;
            if (_cursor.isNull(_cursorIndexOfNegativePrompt)) {
              _tmpNegativePrompt = null;
            } else {
              _tmpNegativePrompt = _cursor.getString(_cursorIndexOfNegativePrompt);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            // Numeric columns are read without null checks and go straight into primitive locals.
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final float _tmpCfgScale;
            // getFloat narrows the stored double back to the float that the entity takes.
            _tmpCfgScale = _cursor.getFloat(_cursorIndexOfCfgScale);
            final long _tmpSeed;
            _tmpSeed = _cursor.getLong(_cursorIndexOfSeed);
            final String _tmpSampleMethod;
            if (_cursor.isNull(_cursorIndexOfSampleMethod)) {
              _tmpSampleMethod = null;
            } else {
              _tmpSampleMethod = _cursor.getString(_cursorIndexOfSampleMethod);
            }
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            final long _tmpGenerationTimeMs;
            _tmpGenerationTimeMs = _cursor.getLong(_cursorIndexOfGenerationTimeMs);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            // Any nonzero stored value counts as a favorite, not only 1.
            _tmpIsFavorite = _tmp != 0;
            // The fourteen values are passed in the same order as the INSERT column list.
            _item = new GeneratedImageEntity(_tmpId,_tmpPrompt,_tmpNegativePrompt,_tmpImagePath,_tmpWidth,_tmpHeight,_tmpSteps,_tmpCfgScale,_tmpSeed,_tmpSampleMethod,_tmpModelName,_tmpGenerationTimeMs,_tmpCreatedAt,_tmpIsFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the callable is garbage-collected, at which point the flow can no longer re-run
      // it. Only then is the shared query object released.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow getFavoriteImages() {
    // Uses the same mapping as getAllImages. The filter relies on the 1/0 encoding written by the
    // insert and by setFavorite.
    final String _sql = "SELECT * FROM generated_images WHERE isFavorite = 1 ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"generated_images"}, new Callable<List<GeneratedImageEntity>>() {
      @Override
      @NonNull
      public List<GeneratedImageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfNegativePrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "negativePrompt");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfCfgScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cfgScale");
          final int _cursorIndexOfSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "seed");
          final int _cursorIndexOfSampleMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleMethod");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfGenerationTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "generationTimeMs");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final List<GeneratedImageEntity> _result = new ArrayList<GeneratedImageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GeneratedImageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPrompt;
            if (_cursor.isNull(_cursorIndexOfPrompt)) {
              _tmpPrompt = null;
            } else {
              _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            }
            final String _tmpNegativePrompt;
            if (_cursor.isNull(_cursorIndexOfNegativePrompt)) {
              _tmpNegativePrompt = null;
            } else {
              _tmpNegativePrompt = _cursor.getString(_cursorIndexOfNegativePrompt);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final float _tmpCfgScale;
            _tmpCfgScale = _cursor.getFloat(_cursorIndexOfCfgScale);
            final long _tmpSeed;
            _tmpSeed = _cursor.getLong(_cursorIndexOfSeed);
            final String _tmpSampleMethod;
            if (_cursor.isNull(_cursorIndexOfSampleMethod)) {
              _tmpSampleMethod = null;
            } else {
              _tmpSampleMethod = _cursor.getString(_cursorIndexOfSampleMethod);
            }
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            final long _tmpGenerationTimeMs;
            _tmpGenerationTimeMs = _cursor.getLong(_cursorIndexOfGenerationTimeMs);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            // Every row reaching here passed isFavorite = 1, so the flag comes out true for each
            // of them.
            _tmpIsFavorite = _tmp != 0;
            _item = new GeneratedImageEntity(_tmpId,_tmpPrompt,_tmpNegativePrompt,_tmpImagePath,_tmpWidth,_tmpHeight,_tmpSteps,_tmpCfgScale,_tmpSeed,_tmpSampleMethod,_tmpModelName,_tmpGenerationTimeMs,_tmpCreatedAt,_tmpIsFavorite);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * A one-shot lookup: the id is bound before the work is scheduled, and the result is the first
   * matching row or null.
   */
  @Override
  public Object getImageById(final String id,
      final Continuation $completion) {
    // LIMIT 1 stops at the first match, so this query yields at most one row.
    final String _sql = "SELECT * FROM generated_images WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false argument means the read runs outside a transaction. The cancellation signal is
    // passed along with the callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GeneratedImageEntity>() {
      @Override
      @Nullable
      public GeneratedImageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfNegativePrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "negativePrompt");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfCfgScale = CursorUtil.getColumnIndexOrThrow(_cursor, "cfgScale");
          final int _cursorIndexOfSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "seed");
          final int _cursorIndexOfSampleMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleMethod");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfGenerationTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "generationTimeMs");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          final GeneratedImageEntity _result;
          // moveToFirst returns false on an empty result, so an unknown id gives null rather than
          // an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPrompt;
            if (_cursor.isNull(_cursorIndexOfPrompt)) {
              _tmpPrompt = null;
            } else {
              _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            }
            final String _tmpNegativePrompt;
            if (_cursor.isNull(_cursorIndexOfNegativePrompt)) {
              _tmpNegativePrompt = null;
            } else {
              _tmpNegativePrompt = _cursor.getString(_cursorIndexOfNegativePrompt);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final float _tmpCfgScale;
            _tmpCfgScale = _cursor.getFloat(_cursorIndexOfCfgScale);
            final long _tmpSeed;
            _tmpSeed = _cursor.getLong(_cursorIndexOfSeed);
            final String _tmpSampleMethod;
            if (_cursor.isNull(_cursorIndexOfSampleMethod)) {
              _tmpSampleMethod = null;
            } else {
              _tmpSampleMethod = _cursor.getString(_cursorIndexOfSampleMethod);
            }
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            final long _tmpGenerationTimeMs;
            _tmpGenerationTimeMs = _cursor.getLong(_cursorIndexOfGenerationTimeMs);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final boolean _tmpIsFavorite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp != 0;
            _result = new GeneratedImageEntity(_tmpId,_tmpPrompt,_tmpNegativePrompt,_tmpImagePath,_tmpWidth,_tmpHeight,_tmpSteps,_tmpCfgScale,_tmpSeed,_tmpSampleMethod,_tmpModelName,_tmpGenerationTimeMs,_tmpCreatedAt,_tmpIsFavorite);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This query runs only once, so unlike the Flow queries its statement is released right
          // after the cursor is closed.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * A live row count that re-runs whenever generated_images changes.
   */
  @Override
  public Flow getImageCount() {
    final String _sql = "SELECT COUNT(*) FROM generated_images";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"generated_images"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns a single row even for an empty table, so an empty table gives 0. The
          // null result covers the case where no row or a NULL value comes back.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Lists the type converter classes this DAO relies on. The list is empty because every column
   * maps to a string, a number or a 0/1 flag.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
