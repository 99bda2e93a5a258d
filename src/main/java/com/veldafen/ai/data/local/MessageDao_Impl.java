/*
 * Implements MessageDao on a RoomDatabase by wrapping each query in a Callable and passing it to
 * CoroutinesRoom.execute, which runs it off the caller's thread and resumes the suspended caller
 * with the result. Each write is flagged as transactional and also opens its own transaction, so a
 * batch either lands whole or is rolled back. Writes with fixed SQL reuse one shared prepared
 * statement per query, acquired before and released after each run, while the two IN-list queries
 * build their SQL per call because the placeholder count follows the list size. Reads bind their
 * arguments into a pooled RoomSQLiteQuery, map cursor rows to MessageEntity by column name, and
 * close the cursor and release the query in finally.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for the messages table. Each write runs in its own transaction; each read runs once and
 * returns.
 */
public final class MessageDao_Impl implements MessageDao {
  /**
   * Every method runs against this database, and its beginTransaction and endTransaction calls
   * frame each write.
   */
  private final RoomDatabase __db;

  /**
   * Turns a MessageEntity into one execution of the INSERT OR REPLACE statement; insert and
   * insertAll both use it.
   */
  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

  /**
   * Shared compiled DELETE by chat id, which deleteByChatId acquires, binds and releases on each
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatId;

  /**
   * Shared compiled statement that empties the messages table, used by deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared compiled statement that nulls both attachment paths on every row, used by
   * clearAttachmentPaths.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAttachmentPaths;

  /**
   * Builds the insertion adapter and the three shared statements once per DAO; each holds only its
   * SQL text and binding logic until a method uses it.
   */
  public MessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the bind indexes below, from id at 1 through ttftMs at 12;
        // OR REPLACE means a row with an existing id is removed and this one written in its place.
        return "INSERT OR REPLACE INTO `messages` (`id`,`chatId`,`role`,`content`,`imagePath`,`documentPath`,`documentName`,`thinkingContent`,`createdAt`,`tokenCount`,`elapsedMs`,`ttftMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each nullable field is bound as NULL when absent and as its value otherwise, so the index
      // passed to each bind call must match that column's position in the INSERT text.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final MessageEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getChatId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getChatId());
        }
        if (entity.getRole() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRole());
        }
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContent());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImagePath());
        }
        if (entity.getDocumentPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDocumentPath());
        }
        if (entity.getDocumentName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDocumentName());
        }
        if (entity.getThinkingContent() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getThinkingContent());
        }
        // createdAt is a primitive long, so it is always bound as a number and has no null branch.
        statement.bindLong(9, entity.getCreatedAt());
        // tokenCount is an Integer widened to long for binding; a count of 42 is stored as 42 and
        // read back with getInt in the read methods.
        if (entity.getTokenCount() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getTokenCount());
        }
        if (entity.getElapsedMs() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getElapsedMs());
        }
        if (entity.getTtftMs() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getTtftMs());
        }
      }
    };
    // A fixed query with one placeholder, so one compiled statement can be reused across calls.
    this.__preparedStmtOfDeleteByChatId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM messages WHERE chatId = ?";
        return _query;
      }
    };
    // A fixed query with no placeholders, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM messages";
        return _query;
      }
    };
    // Clears imagePath and documentPath on all rows at once and leaves every other column as
    // stored.
    this.__preparedStmtOfClearAttachmentPaths = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE messages SET imagePath = NULL, documentPath = NULL";
        return _query;
      }
    };
  }

  /**
   * The second argument to execute marks this as a write, so it runs as a transaction; the
   * Callable still brackets the insert with its own begin and end.
   */
  @Override
  public Object insert(final MessageEntity message, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMessageEntity.insert(message);
          // Only a transaction marked successful is committed when endTransaction runs.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // In finally, so the transaction is always closed, whether it commits or rolls back.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * All messages are written inside one transaction, so a failure on any element rolls back the
   * whole list rather than leaving part of it stored.
   */
  @Override
  public Object insertAll(final List<MessageEntity> messages, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter runs its statement once per element, in list order; with REPLACE, a later
          // element with the same id overwrites an earlier one.
          __insertionAdapterOfMessageEntity.insert(messages);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes every message of the chat in one statement, inside its own transaction.
   */
  @Override
  public Object deleteByChatId(final String chatId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared statement for this call; it is bound here and must be released once the
        // call ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatId.acquire();
        int _argIndex = 1;
        // A null chat id is bound as NULL, and since chatId = NULL is never true in SQL, no rows
        // are deleted then.
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, chatId);
        }
        // The outer try makes sure the shared statement is released even when the delete or the
        // transaction fails.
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
          // Hands the statement back so the next call can reuse it instead of compiling it again.
          __preparedStmtOfDeleteByChatId.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Empties the table in its own transaction, using the shared statement without binding any
   * arguments.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Runs the shared UPDATE that nulls both path columns on every message, inside its own
   * transaction.
   */
  @Override
  public Object clearAttachmentPaths(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAttachmentPaths.acquire();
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
          __preparedStmtOfClearAttachmentPaths.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * The SQL is built inside the Callable because its placeholder count depends on the size of the
   * list.
   */
  @Override
  public Object deleteByIds(final List<String> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // With ids [a, b, c] the text becomes DELETE FROM messages WHERE id IN (?,?,?), and the
        // loop below binds a, b and c at indexes 1 to 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM messages WHERE id IN (");
        final int _inputSize = ids.size();
        // Appends one comma-separated question mark for each id.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call, unlike the shared statements, since its SQL text changes
        // with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds in list order starting at index 1, so every id lands in its own placeholder.
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // The delete runs in a transaction so all listed rows are removed together or none are.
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

  /**
   * Reads one chat's messages in createdAt order and returns them as a list; the argument is bound
   * before the Callable runs.
   */
  @Override
  public Object getMessages(final String chatId, final Continuation<? super List<MessageEntity>> $completion) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? ORDER BY createdAt ASC";
    // Acquires a pooled query sized for one argument; the finally block below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // False here means the read runs without a transaction; the cancellation signal is passed
    // along with the Callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MessageEntity>>() {
      @Override
      @NonNull
      public List<MessageEntity> call() throws Exception {
        // Runs the bound query and returns a cursor that must be closed, which the finally block
        // does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than position, and a missing column makes this
          // throw instead of returning rows with wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfDocumentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "documentPath");
          final int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "documentName");
          final int _cursorIndexOfThinkingContent = CursorUtil.getColumnIndexOrThrow(_cursor, "thinkingContent");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTokenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenCount");
          final int _cursorIndexOfElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsedMs");
          final int _cursorIndexOfTtftMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ttftMs");
          // Sized to the cursor's row count so the list does not grow while rows are added.
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          // One MessageEntity per row, in the cursor order set by ORDER BY createdAt ASC.
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpChatId;
            if (_cursor.isNull(_cursorIndexOfChatId)) {
              _tmpChatId = null;
            } else {
              _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final String _tmpDocumentPath;
            if (_cursor.isNull(_cursorIndexOfDocumentPath)) {
              _tmpDocumentPath = null;
            } else {
              _tmpDocumentPath = _cursor.getString(_cursorIndexOfDocumentPath);
            }
            final String _tmpDocumentName;
            if (_cursor.isNull(_cursorIndexOfDocumentName)) {
              _tmpDocumentName = null;
            } else {
              _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
            }
            final String _tmpThinkingContent;
            if (_cursor.isNull(_cursorIndexOfThinkingContent)) {
              _tmpThinkingContent = null;
            } else {
              _tmpThinkingContent = _cursor.getString(_cursorIndexOfThinkingContent);
            }
            final long _tmpCreatedAt;
            // createdAt maps to a primitive long, so it is read directly without a null check.
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // The nullable numeric fields use boxed types so that a NULL column stays null rather
            // than becoming 0.
            final Integer _tmpTokenCount;
            if (_cursor.isNull(_cursorIndexOfTokenCount)) {
              _tmpTokenCount = null;
            } else {
              _tmpTokenCount = _cursor.getInt(_cursorIndexOfTokenCount);
            }
            final Long _tmpElapsedMs;
            if (_cursor.isNull(_cursorIndexOfElapsedMs)) {
              _tmpElapsedMs = null;
            } else {
              _tmpElapsedMs = _cursor.getLong(_cursorIndexOfElapsedMs);
            }
            final Long _tmpTtftMs;
            if (_cursor.isNull(_cursorIndexOfTtftMs)) {
              _tmpTtftMs = null;
            } else {
              _tmpTtftMs = _cursor.getLong(_cursorIndexOfTtftMs);
            }
            // Arguments follow the MessageEntity constructor order, which matches the column order
            // of the INSERT above.
            _item = new MessageEntity(_tmpId,_tmpChatId,_tmpRole,_tmpContent,_tmpImagePath,_tmpDocumentPath,_tmpDocumentName,_tmpThinkingContent,_tmpCreatedAt,_tmpTokenCount,_tmpElapsedMs,_tmpTtftMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and then releasing the query runs whether the mapping succeeds or
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * The SQL and bindings are built before the Callable because the number of placeholders follows
   * the list size.
   */
  @Override
  public Object getMessagesByIds(final List<String> ids, final Continuation<? super List<MessageEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM messages WHERE id IN (");
    // Each id needs one placeholder, so two ids give IN (?,?).
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is just the list size, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    // The pooled query must hold at least as many bind slots as there are ids.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Runs as a read without a transaction; rows are mapped the same way as in getMessages.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MessageEntity>>() {
      @Override
      @NonNull
      public List<MessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfDocumentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "documentPath");
          final int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "documentName");
          final int _cursorIndexOfThinkingContent = CursorUtil.getColumnIndexOrThrow(_cursor, "thinkingContent");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTokenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenCount");
          final int _cursorIndexOfElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsedMs");
          final int _cursorIndexOfTtftMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ttftMs");
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpChatId;
            if (_cursor.isNull(_cursorIndexOfChatId)) {
              _tmpChatId = null;
            } else {
              _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            final String _tmpDocumentPath;
            if (_cursor.isNull(_cursorIndexOfDocumentPath)) {
              _tmpDocumentPath = null;
            } else {
              _tmpDocumentPath = _cursor.getString(_cursorIndexOfDocumentPath);
            }
            final String _tmpDocumentName;
            if (_cursor.isNull(_cursorIndexOfDocumentName)) {
              _tmpDocumentName = null;
            } else {
              _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
            }
            final String _tmpThinkingContent;
            if (_cursor.isNull(_cursorIndexOfThinkingContent)) {
              _tmpThinkingContent = null;
            } else {
              _tmpThinkingContent = _cursor.getString(_cursorIndexOfThinkingContent);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Integer _tmpTokenCount;
            if (_cursor.isNull(_cursorIndexOfTokenCount)) {
              _tmpTokenCount = null;
            } else {
              _tmpTokenCount = _cursor.getInt(_cursorIndexOfTokenCount);
            }
            final Long _tmpElapsedMs;
            if (_cursor.isNull(_cursorIndexOfElapsedMs)) {
              _tmpElapsedMs = null;
            } else {
              _tmpElapsedMs = _cursor.getLong(_cursorIndexOfElapsedMs);
            }
            final Long _tmpTtftMs;
            if (_cursor.isNull(_cursorIndexOfTtftMs)) {
              _tmpTtftMs = null;
            } else {
              _tmpTtftMs = _cursor.getLong(_cursorIndexOfTtftMs);
            }
            // Rows come in whatever order the database returns them, since this query has no ORDER
            // BY, not the order of the passed ids.
            _item = new MessageEntity(_tmpId,_tmpChatId,_tmpRole,_tmpContent,_tmpImagePath,_tmpDocumentPath,_tmpDocumentName,_tmpThinkingContent,_tmpCreatedAt,_tmpTokenCount,_tmpElapsedMs,_tmpTtftMs);
            _result.add(_item);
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
   * Counts all messages across every chat.
   */
  @Override
  public Object getMessageCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM messages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields exactly one row, so the first row holds the total; the fallback of 0
          // covers a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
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
   * Counts only the messages of one chat; a chat with none gives 0.
   */
  @Override
  public Object countByChatId(final String chatId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM messages WHERE chatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chatId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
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
   * Returns each distinct non-null documentPath once, however many messages share it.
   */
  @Override
  public Object getAllDocumentPaths(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT documentPath FROM messages WHERE documentPath IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // One string per row, read from column 0 because the query selects a single column.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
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
   * Returns an empty list because every MessageEntity column is a string or a number and needs no
   * type converter.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
