/*
 * Implements SavedMessageDao over the saved_messages table, storing each message's id, content,
 * optional thinkingContent and savedAt time. Writes go through one INSERT OR REPLACE adapter and
 * two shared delete statements, each wrapped in an explicit transaction inside a
 * CoroutinesRoom.execute callable. getAll exposes the table as a Flow, newest first, that
 * re-queries after writes. exists answers a single membership check through a pooled query used
 * once.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import androidx.room.util.CursorUtil;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class SavedMessageDao_Impl implements SavedMessageDao {
    private final RoomDatabase __db;
    /**
     * INSERT OR REPLACE makes insert behave as an upsert. Saving a message that conflicts on a key
     * constraint with a stored row replaces that row, including its savedAt, instead of failing.
     */
    private final EntityInsertionAdapter<SavedMessageEntity> __insertionAdapterOfSavedMessageEntity;
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public SavedMessageDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSavedMessageEntity = new EntityInsertionAdapter<SavedMessageEntity>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // The four placeholders are filled by bind below in exactly this column order.
                return "INSERT OR REPLACE INTO `saved_messages` (`id`,`content`,`thinkingContent`,`savedAt`) VALUES (?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSqlStatement, SavedMessageEntity savedMessageEntity) {
                if (savedMessageEntity.getId() == null) {
                    supportSqlStatement.bindNull(1);
                } else {
                    supportSqlStatement.bindString(1, savedMessageEntity.getId());
                }
                if (savedMessageEntity.getContent() == null) {
                    supportSqlStatement.bindNull(2);
                } else {
                    supportSqlStatement.bindString(2, savedMessageEntity.getContent());
                }
                if (savedMessageEntity.getThinkingContent() == null) {
                    supportSqlStatement.bindNull(3);
                } else {
                    supportSqlStatement.bindString(3, savedMessageEntity.getThinkingContent());
                }
                // savedAt is the only column bound with no null branch.
                supportSqlStatement.bindLong(4, savedMessageEntity.getSavedAt());
            }
        };
        // Reused across delete calls; each acquire() is paired with a release() in delete's outer
        // finally block.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM saved_messages WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM saved_messages";
            }
        };
    }

    /**
     * These static accessors give the anonymous callables the DAO's shared database, adapter and
     * statements through an explicit instance.
     */
    public static RoomDatabase getDatabase(SavedMessageDao_Impl savedMessageDao_Impl) {
        return savedMessageDao_Impl.__db;
    }

    public static EntityInsertionAdapter getInsertionAdapter(SavedMessageDao_Impl savedMessageDao_Impl) {
        return savedMessageDao_Impl.__insertionAdapterOfSavedMessageEntity;
    }

    public static SharedSQLiteStatement getDeleteStatement(SavedMessageDao_Impl savedMessageDao_Impl) {
        return savedMessageDao_Impl.__preparedStmtOfDelete;
    }

    public static SharedSQLiteStatement getDeleteAllStatement(SavedMessageDao_Impl savedMessageDao_Impl) {
        return savedMessageDao_Impl.__preparedStmtOfDeleteAll;
    }

    @Override // com.veldafen.ai.data.local.SavedMessageDao
    public Flow<List<SavedMessageEntity>> getAll() {
        // Sorted newest first by savedAt: messages saved at 10, 30 and 20 are emitted as 30, 20,
        // 10.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM saved_messages ORDER BY savedAt DESC", 0);
        // createFlow re-runs the query after any committed write to saved_messages, so insert,
        // insertAll, delete and deleteAll each trigger a fresh list.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"saved_messages"}, new Callable<List<SavedMessageEntity>>() {
            // The query stays acquired across every re-run of the flow and is released only when
            // this callable is finalized.
            public void finalize() {
                acquire.release();
            }

            @Override // java.util.concurrent.Callable
            public List<SavedMessageEntity> call() {
                Cursor queryCursor = DBUtil.query(SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this), acquire, false, null);
                try {
                    // Columns are looked up by name, and a missing column throws instead of
                    // reading the wrong field.
                    int columnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "id");
                    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(queryCursor, "content");
                    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(queryCursor, "thinkingContent");
                    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(queryCursor, "savedAt");
                    // The list is presized to the row count; an empty table yields an empty list
                    // rather than null.
                    ArrayList arrayList = new ArrayList(queryCursor.getCount());
                    while (queryCursor.moveToNext()) {
                        // A NULL thinkingContent becomes null here, while savedAt is read as a
                        // plain long.
                        arrayList.add(new SavedMessageEntity(queryCursor.isNull(columnIndex) ? null : queryCursor.getString(columnIndex), queryCursor.isNull(columnIndex2) ? null : queryCursor.getString(columnIndex2), queryCursor.isNull(columnIndex3) ? null : queryCursor.getString(columnIndex3), queryCursor.getLong(columnIndex4)));
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed, because the query must stay usable for the next
                    // emission.
                    queryCursor.close();
                }
            }
        });
    }

    @Override // com.veldafen.ai.data.local.SavedMessageDao
    public Object insert(final SavedMessageEntity savedMessageEntity, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).beginTransaction();
                try {
                    // If insert throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls the insert back.
                    SavedMessageDao_Impl.getInsertionAdapter(SavedMessageDao_Impl.this).insert(savedMessageEntity);
                    SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.SavedMessageDao
    public Object insertAll(final List<SavedMessageEntity> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).beginTransaction();
                try {
                    // The whole list is stored in one transaction, so either every message is
                    // saved or, on any failure, none is. An empty list commits nothing.
                    SavedMessageDao_Impl.getInsertionAdapter(SavedMessageDao_Impl.this).insert(list);
                    SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.SavedMessageDao
    public Object delete(final String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                // Takes the shared statement and binds the id before the transaction begins. A
                // null id binds NULL, which matches no row.
                SupportSQLiteStatement acquire = SavedMessageDao_Impl.getDeleteStatement(SavedMessageDao_Impl.this).acquire();
                if (id == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, id);
                }
                try {
                    SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).beginTransaction();
                    try {
                        // The affected-row count is discarded, so deleting an id that is not
                        // stored is not reported as an error.
                        acquire.executeUpdateDelete();
                        SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).endTransaction();
                    }
                } finally {
                    // Returns the shared statement even when the transaction fails, so later
                    // deletes can acquire it again.
                    SavedMessageDao_Impl.getDeleteStatement(SavedMessageDao_Impl.this).release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.SavedMessageDao
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement acquire = SavedMessageDao_Impl.getDeleteAllStatement(SavedMessageDao_Impl.this).acquire();
                try {
                    SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).beginTransaction();
                    try {
                        // Clears every saved message in one statement. If it fails, endTransaction
                        // restores the table.
                        acquire.executeUpdateDelete();
                        SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this).endTransaction();
                    }
                } finally {
                    SavedMessageDao_Impl.getDeleteAllStatement(SavedMessageDao_Impl.this).release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.SavedMessageDao
    public Object exists(final String id, Continuation<? super Boolean> continuation) {
        // EXISTS gives a single integer: 1 when some row has this id and 0 otherwise. A null id
        // binds NULL, matches nothing and gives 0.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM saved_messages WHERE id = ?)", 1);
        if (id == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, id);
        }
        // Runs as a read outside a transaction, with a CancellationSignal so that cancelling the
        // coroutine can abort it.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<Boolean>() {
            @Override // java.util.concurrent.Callable
            public Boolean call() {
                Cursor queryCursor = DBUtil.query(SavedMessageDao_Impl.getDatabase(SavedMessageDao_Impl.this), acquire, false, null);
                try {
                    Boolean bool = null;
                    if (queryCursor.moveToFirst()) {
                        // Column 0 is read by position because the EXISTS expression is the only
                        // column. A value of 1 maps to true and 0 maps to false.
                        Integer valueOf = queryCursor.isNull(0) ? null : Integer.valueOf(queryCursor.getInt(0));
                        if (valueOf != null) {
                            bool = Boolean.valueOf(valueOf.intValue() != 0);
                        }
                    }
                    // bool stays null only when no row comes back or the value in column 0 is
                    // NULL.
                    return bool;
                } finally {
                    queryCursor.close();
                    // The query returns to the pool after its single use.
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * No type converters are needed, since the columns are plain strings and a long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
