/*
 * Implements ChatDao on a Room database for the chats table. Every write goes through
 * CoroutinesRoom.execute inside its own transaction, and the two list queries return Flows that
 * re-run when the tables they watch change. Write methods take a compiled statement with acquire,
 * bind their arguments by 1-based position, execute it, and hand it back with release in a finally
 * block. Reads map cursor rows to ChatEntity or ChatWithPreview and turn the integer columns
 * isPinned and isVoice back into booleans. Deleting chats that have no messages and building the
 * previews both read the messages table as well.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class ChatDao_Impl implements ChatDao {
  /**
   * Database that every statement, transaction and flow below is compiled against and run on.
   */
  private final RoomDatabase __db;

  /**
   * Writes a full ChatEntity row with INSERT OR REPLACE, so upsert and upsertAll overwrite an
   * existing row whose key conflicts instead of failing.
   */
  private final EntityInsertionAdapter<ChatEntity> __insertionAdapterOfChatEntity;

  /**
   * Each shared statement holds one fixed UPDATE or DELETE; acquire hands out the cached compiled
   * statement when it is free and compiles a fresh one otherwise, and release returns the cached
   * one for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfTouch;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTitle;

  private final SharedSQLiteStatement __preparedStmtOfSetPinned;

  private final SharedSQLiteStatement __preparedStmtOfSetPlugin;

  private final SharedSQLiteStatement __preparedStmtOfSetVoice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEmptyChats;

  public ChatDao_Impl(final RoomDatabase __db) {
    // Builds the insert adapter and the seven shared statements up front; each createQuery string
    // is compiled only when its statement is first acquired.
    this.__db = __db;
    this.__insertionAdapterOfChatEntity = new EntityInsertionAdapter<ChatEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter positions used in bind: id 1, title 2,
        // createdAt 3, updatedAt 4, isPinned 5, pluginId 6, isVoice 7.
        return "INSERT OR REPLACE INTO `chats` (`id`,`title`,`createdAt`,`updatedAt`,`isPinned`,`pluginId`,`isVoice`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ChatEntity entity) {
        // Nullable strings are bound as SQL NULL instead of being passed to bindString.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        statement.bindLong(3, entity.getCreatedAt());
        statement.bindLong(4, entity.getUpdatedAt());
        // Booleans are stored as integers, true as 1 and false as 0; the readers below treat any
        // non-zero value as true.
        final int _tmp = entity.isPinned() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getPluginId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPluginId());
        }
        final int _tmp_1 = entity.isVoice() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
      }
    };
    // Sets only updatedAt, the second sort key of both list queries, so touching a chat moves it
    // up among chats with the same pinned state.
    this.__preparedStmtOfTouch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET updatedAt = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTitle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET title = ? WHERE id = ?";
        return _query;
      }
    };
    // isPinned is the first sort key, so setting it to 1 puts the chat ahead of every unpinned
    // chat in both lists, whatever its updatedAt.
    this.__preparedStmtOfSetPinned = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET isPinned = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetPlugin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET pluginId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetVoice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chats SET isVoice = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chats";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEmptyChats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The correlated subquery counts each chat's messages and removes chats whose count is 0;
        // for example, chat A with 3 messages and chat B with none leaves only A.
        final String _query = "DELETE FROM chats WHERE (SELECT COUNT(*) FROM messages m WHERE m.chatId = chats.id) = 0";
        return _query;
      }
    };
  }

  @Override
  public Object upsert(final ChatEntity chat, final Continuation $completion) {
    // The true argument runs the callable as a write inside a transaction; the returned Object is
    // the suspend result that the Continuation resumes with.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChatEntity.insert(chat);
          // If insert throws, this line is skipped and endTransaction rolls the write back, so no
          // partial row remains.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<ChatEntity> chats, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted inside one transaction, so a failure on any element also
          // undoes the rows already written in this call.
          __insertionAdapterOfChatEntity.insert(chats);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object touch(final String id, final long updatedAt,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Arguments are bound before the transaction opens: updatedAt goes to position 1 and id to
        // 2, matching the SET and WHERE order of the query.
        final SupportSQLiteStatement _stmt = __preparedStmtOfTouch.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        // The outer finally returns the statement even when the update or the transaction throws;
        // otherwise the cached statement would stay taken and later calls would compile new ones.
        try {
          __db.beginTransaction();
          try {
            // An id with no matching row updates nothing and still commits without error, because
            // the affected-row count is ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfTouch.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateTitle(final String id, final String title,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTitle.acquire();
        int _argIndex = 1;
        // A null title is written as SQL NULL, which clears the stored title rather than skipping
        // the update.
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, title);
        }
        _argIndex = 2;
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
          __preparedStmtOfUpdateTitle.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setPinned(final String id, final boolean isPinned,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetPinned.acquire();
        int _argIndex = 1;
        // true binds 1 and false binds 0, the same encoding the insert adapter uses.
        final int _tmp = isPinned ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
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
          __preparedStmtOfSetPinned.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setPlugin(final String id, final String pluginId,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetPlugin.acquire();
        int _argIndex = 1;
        // A null pluginId stores NULL, which getAllChats and getChat read back as a null pluginId.
        if (pluginId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, pluginId);
        }
        _argIndex = 2;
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
          __preparedStmtOfSetPlugin.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object setVoice(final String id, final boolean isVoice,
      final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetVoice.acquire();
        int _argIndex = 1;
        // isVoice uses the same 1 or 0 integer encoding as isPinned.
        final int _tmp = isVoice ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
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
          __preparedStmtOfSetVoice.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final Collection<String> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is built on each call because the number of placeholders follows ids.size():
        // three ids give DELETE FROM chats WHERE id IN (?,?,?), bound to positions 1 to 3 in
        // iteration order.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM chats WHERE id IN (");
        final int _inputSize = ids.size();
        // With an empty collection no placeholder is appended, which gives IN (); a duplicate id
        // only repeats a placeholder, and each matching row is deleted once.
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled directly instead of using a shared statement, since its text
        // changes whenever the collection size does.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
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
  public Object deleteAll(final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Uses the same acquire, transaction and release pattern as the updates, with nothing to
        // bind.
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

  @Override
  public Object deleteEmptyChats(final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // No arguments are needed; the message count and the delete happen in one statement inside
        // one transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEmptyChats.acquire();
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
          __preparedStmtOfDeleteEmptyChats.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow getAllChats() {
    // The list is ordered with pinned chats first, then by updatedAt from newest to oldest.
    final String _sql = "SELECT * FROM chats ORDER BY isPinned DESC, updatedAt DESC";
    // The query object is acquired once and shared by every re-run of the callable below; it is
    // released only when that callable is finalized, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow runs the query when it is first collected, then again each time Room reports a
    // change to the chats table, and each run emits a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"chats"}, new Callable<List<ChatEntity>>() {
      @Override
      public List<ChatEntity> call() throws Exception {
        // false means the cursor is not copied into memory first; the finally block closes it
        // after mapping.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name because SELECT * does not fix them in this
          // code; a missing column throws here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfPluginId = CursorUtil.getColumnIndexOrThrow(_cursor, "pluginId");
          final int _cursorIndexOfIsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "isVoice");
          // The list is presized from the row count; an empty table emits an empty list, never
          // null.
          final List<ChatEntity> _result = new ArrayList<ChatEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpIsPinned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPinned);
            // Any non-zero stored value reads as true, so a stored 1 or 2 both give isPinned true.
            _tmpIsPinned = _tmp != 0;
            final String _tmpPluginId;
            if (_cursor.isNull(_cursorIndexOfPluginId)) {
              _tmpPluginId = null;
            } else {
              _tmpPluginId = _cursor.getString(_cursorIndexOfPluginId);
            }
            final boolean _tmpIsVoice;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVoice);
            _tmpIsVoice = _tmp_1 != 0;
            _item = new ChatEntity(_tmpId,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsPinned,_tmpPluginId,_tmpIsVoice);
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

  @Override
  public Flow getAllChatsWithPreview() {
    // Selects only chats that have at least one message, with messageCount and a preview of the
    // newest message by createdAt. The preview is the content when it is not an empty string,
    // otherwise 'Image' if there is an imagePath, 'Document' if there is a documentPath, or ''. A
    // NULL content compares as unknown, so it also falls through. For example, a newest message
    // with content '' and an imagePath previews as 'Image'.
    final String _sql = "\n        SELECT c.id, c.title, c.createdAt, c.updatedAt, c.isPinned, c.pluginId, c.isVoice,\n               (SELECT COUNT(*) FROM messages m WHERE m.chatId = c.id) AS messageCount,\n               (SELECT CASE\n                    WHEN m.content != '' THEN m.content\n                    WHEN m.imagePath IS NOT NULL THEN 'Image'\n                    WHEN m.documentPath IS NOT NULL THEN 'Document'\n                    ELSE ''\n                END FROM messages m WHERE m.chatId = c.id ORDER BY m.createdAt DESC LIMIT 1) AS lastMessageContent\n        FROM chats c\n        WHERE (SELECT COUNT(*) FROM messages m WHERE m.chatId = c.id) > 0\n        ORDER BY c.isPinned DESC, c.updatedAt DESC\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches both messages and chats, so adding or deleting a message also re-emits with updated
    // counts and previews.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"messages",
        "chats"}, new Callable<List<ChatWithPreview>>() {
      @Override
      public List<ChatWithPreview> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ChatWithPreview> _result = new ArrayList<ChatWithPreview>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatWithPreview _item;
            final String _tmpId;
            // Columns are read by position, 0 to 8, in the order of the SELECT list; reordering
            // that list without changing these indexes puts values into the wrong fields.
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            final String _tmpTitle;
            if (_cursor.isNull(1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(1);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(2);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(3);
            final boolean _tmpIsPinned;
            final int _tmp;
            _tmp = _cursor.getInt(4);
            _tmpIsPinned = _tmp != 0;
            final String _tmpPluginId;
            if (_cursor.isNull(5)) {
              _tmpPluginId = null;
            } else {
              _tmpPluginId = _cursor.getString(5);
            }
            final boolean _tmpIsVoice;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(6);
            _tmpIsVoice = _tmp_1 != 0;
            final int _tmpMessageCount;
            _tmpMessageCount = _cursor.getInt(7);
            final String _tmpLastMessageContent;
            if (_cursor.isNull(8)) {
              _tmpLastMessageContent = null;
            } else {
              _tmpLastMessageContent = _cursor.getString(8);
            }
            // The constructor takes messageCount and lastMessageContent before pluginId and
            // isVoice, an order that differs from the column order read above.
            _item = new ChatWithPreview(_tmpId,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsPinned,_tmpMessageCount,_tmpLastMessageContent,_tmpPluginId,_tmpIsVoice);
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
   * One-shot lookup of a single chat by id; it resumes with the ChatEntity, or with null when no
   * row matches.
   */
  @Override
  public Object getChat(final String id, final Continuation $completion) {
    final String _sql = "SELECT * FROM chats WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before execute, so the callable only runs the query; a null id binds NULL,
    // and id = NULL matches no row, which gives a null result.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false runs this read without opening a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChatEntity>() {
      @Override
      public ChatEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfPluginId = CursorUtil.getColumnIndexOrThrow(_cursor, "pluginId");
          final int _cursorIndexOfIsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "isVoice");
          final ChatEntity _result;
          // Only the first row is read and any further rows are ignored; an empty cursor gives
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpIsPinned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp != 0;
            final String _tmpPluginId;
            if (_cursor.isNull(_cursorIndexOfPluginId)) {
              _tmpPluginId = null;
            } else {
              _tmpPluginId = _cursor.getString(_cursorIndexOfPluginId);
            }
            final boolean _tmpIsVoice;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVoice);
            _tmpIsVoice = _tmp_1 != 0;
            _result = new ChatEntity(_tmpId,_tmpTitle,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsPinned,_tmpPluginId,_tmpIsVoice);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the Flow queries, this statement runs only once, so it is released right after
          // the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list because every column here maps to String, long or boolean without a type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
