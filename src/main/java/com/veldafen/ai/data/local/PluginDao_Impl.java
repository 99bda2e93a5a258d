/*
 * Implements PluginDao against the plugins table of a RoomDatabase. Each suspend call becomes a
 * Callable that CoroutinesRoom.execute runs and resumes through the supplied Continuation. Writes
 * go through one insertion adapter and two reusable delete statements, built once in the
 * constructor and shared by every call. Each write wraps its statement in an explicit begin,
 * setTransactionSuccessful and end sequence, so a thrown error rolls the change back. Reads bind
 * the key into a pooled RoomSQLiteQuery, look up all fifteen columns by name and copy each row
 * into a PluginEntity, turning SQL NULL into Java null, while observeAll hands its query to
 * CoroutinesRoom.createFlow so it re-runs after writes to plugins.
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

public final class PluginDao_Impl implements PluginDao {
    /**
     * The database that every statement, query and transaction in this class runs on; the
     * anonymous callables reach it through the static getDatabase accessor.
     */
    private final RoomDatabase __db;
    /**
     * Built once and reused by upsert and upsertAll. INSERT OR REPLACE means a new row that
     * clashes with a stored one on a primary-key or unique constraint deletes the old row and
     * takes its place, so a duplicate key never makes the write fail.
     */
    private final EntityInsertionAdapter<PluginEntity> __insertionAdapterOfPluginEntity;
    /**
     * The delete statements are reused across calls; every acquire() must be paired with a
     * release(), which delete and deleteAll do in an outer finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public PluginDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfPluginEntity = new EntityInsertionAdapter<PluginEntity>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // The fifteen column names fix the placeholder order. bind below must fill
                // positions 1 to 15 in exactly this order, so adding or moving a column means
                // changing both lists together.
                return "INSERT OR REPLACE INTO `plugins` (`id`,`name`,`description`,`emoji`,`colorHex`,`systemPrompt`,`parameterDefaults`,`temperature`,`topP`,`topK`,`repeatPenalty`,`greeting`,`suggestedPrompts`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies one entity into the statement. Every nullable property has a bindNull branch,
            // so a null field is stored as SQL NULL instead of causing an error.
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSqlStatement, PluginEntity pluginEntity) {
                if (pluginEntity.getId() == null) {
                    supportSqlStatement.bindNull(1);
                } else {
                    supportSqlStatement.bindString(1, pluginEntity.getId());
                }
                if (pluginEntity.getName() == null) {
                    supportSqlStatement.bindNull(2);
                } else {
                    supportSqlStatement.bindString(2, pluginEntity.getName());
                }
                if (pluginEntity.getDescription() == null) {
                    supportSqlStatement.bindNull(3);
                } else {
                    supportSqlStatement.bindString(3, pluginEntity.getDescription());
                }
                if (pluginEntity.getEmoji() == null) {
                    supportSqlStatement.bindNull(4);
                } else {
                    supportSqlStatement.bindString(4, pluginEntity.getEmoji());
                }
                if (pluginEntity.getColorHex() == null) {
                    supportSqlStatement.bindNull(5);
                } else {
                    supportSqlStatement.bindString(5, pluginEntity.getColorHex());
                }
                if (pluginEntity.getSystemPrompt() == null) {
                    supportSqlStatement.bindNull(6);
                } else {
                    supportSqlStatement.bindString(6, pluginEntity.getSystemPrompt());
                }
                if (pluginEntity.getParameterDefaults() == null) {
                    supportSqlStatement.bindNull(7);
                } else {
                    supportSqlStatement.bindString(7, pluginEntity.getParameterDefaults());
                }
                if (pluginEntity.getTemperature() == null) {
                    supportSqlStatement.bindNull(8);
                } else {
                    // The Float is widened to double for bindDouble. That widening is exact, so
                    // 0.7f stored here comes back as 0.7f when the read paths call getFloat.
                    supportSqlStatement.bindDouble(8, pluginEntity.getTemperature().floatValue());
                }
                if (pluginEntity.getTopP() == null) {
                    supportSqlStatement.bindNull(9);
                } else {
                    supportSqlStatement.bindDouble(9, pluginEntity.getTopP().floatValue());
                }
                if (pluginEntity.getTopK() == null) {
                    supportSqlStatement.bindNull(10);
                } else {
                    // topK is an Integer and is stored as a SQLite integer through bindLong.
                    supportSqlStatement.bindLong(10, pluginEntity.getTopK().intValue());
                }
                if (pluginEntity.getRepeatPenalty() == null) {
                    supportSqlStatement.bindNull(11);
                } else {
                    supportSqlStatement.bindDouble(11, pluginEntity.getRepeatPenalty().floatValue());
                }
                if (pluginEntity.getGreeting() == null) {
                    supportSqlStatement.bindNull(12);
                } else {
                    supportSqlStatement.bindString(12, pluginEntity.getGreeting());
                }
                if (pluginEntity.getSuggestedPrompts() == null) {
                    supportSqlStatement.bindNull(13);
                } else {
                    supportSqlStatement.bindString(13, pluginEntity.getSuggestedPrompts());
                }
                // Unlike every other column, the two timestamps are bound directly with no null
                // branch.
                supportSqlStatement.bindLong(14, pluginEntity.getCreatedAt());
                supportSqlStatement.bindLong(15, pluginEntity.getUpdatedAt());
            }
        };
        // Removes only the rows whose id equals the bound value; an id with no match changes
        // nothing and raises no error.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM plugins WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM plugins";
            }
        };
    }

    /**
     * These static accessors give the anonymous callables below the DAO's shared database, adapter
     * and statements through an explicit instance.
     */
    public static RoomDatabase getDatabase(PluginDao_Impl pluginDao_Impl) {
        return pluginDao_Impl.__db;
    }

    public static EntityInsertionAdapter getInsertionAdapter(PluginDao_Impl pluginDao_Impl) {
        return pluginDao_Impl.__insertionAdapterOfPluginEntity;
    }

    public static SharedSQLiteStatement getDeleteStatement(PluginDao_Impl pluginDao_Impl) {
        return pluginDao_Impl.__preparedStmtOfDelete;
    }

    public static SharedSQLiteStatement getDeleteAllStatement(PluginDao_Impl pluginDao_Impl) {
        return pluginDao_Impl.__preparedStmtOfDeleteAll;
    }

    @Override // com.veldafen.ai.data.local.PluginDao
    public Object get(final String id, Continuation<? super PluginEntity> continuation) {
        // One bound argument. A null id binds NULL, and because id = NULL is never true in SQL,
        // the lookup then finds no row and the result is null.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM plugins WHERE id = ?", 1);
        if (id == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, id);
        }
        // Runs the read outside a transaction (false) and passes a CancellationSignal so that
        // cancelling the coroutine can abort the query.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<PluginEntity>() {
            @Override // java.util.concurrent.Callable
            public PluginEntity call() {
                Cursor queryCursor = DBUtil.query(PluginDao_Impl.getDatabase(PluginDao_Impl.this), acquire, false, null);
                try {
                    // Columns are resolved by name rather than position, so the column order of
                    // SELECT * does not matter. A missing column throws instead of silently
                    // reading the wrong field.
                    int columnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "id");
                    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(queryCursor, "name");
                    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(queryCursor, "description");
                    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(queryCursor, "emoji");
                    int columnIndex5 = CursorUtil.getColumnIndexOrThrow(queryCursor, "colorHex");
                    int columnIndex6 = CursorUtil.getColumnIndexOrThrow(queryCursor, "systemPrompt");
                    int columnIndex7 = CursorUtil.getColumnIndexOrThrow(queryCursor, "parameterDefaults");
                    int columnIndex8 = CursorUtil.getColumnIndexOrThrow(queryCursor, "temperature");
                    int columnIndex9 = CursorUtil.getColumnIndexOrThrow(queryCursor, "topP");
                    int columnIndex10 = CursorUtil.getColumnIndexOrThrow(queryCursor, "topK");
                    int columnIndex11 = CursorUtil.getColumnIndexOrThrow(queryCursor, "repeatPenalty");
                    int columnIndex12 = CursorUtil.getColumnIndexOrThrow(queryCursor, "greeting");
                    int columnIndex13 = CursorUtil.getColumnIndexOrThrow(queryCursor, "suggestedPrompts");
                    int columnIndex14 = CursorUtil.getColumnIndexOrThrow(queryCursor, "createdAt");
                    int columnIndex15 = CursorUtil.getColumnIndexOrThrow(queryCursor, "updatedAt");
                    PluginEntity pluginEntity = null;
                    // Only the first row is read. With no match, pluginEntity stays null and that
                    // null becomes the result.
                    if (queryCursor.moveToFirst()) {
                        // The argument order must match the PluginEntity constructor. Strings and
                        // the Float or Integer tuning values become null when their column is
                        // NULL, while createdAt and updatedAt are read as plain longs.
                        pluginEntity = new PluginEntity(queryCursor.isNull(columnIndex) ? null : queryCursor.getString(columnIndex), queryCursor.isNull(columnIndex2) ? null : queryCursor.getString(columnIndex2), queryCursor.isNull(columnIndex3) ? null : queryCursor.getString(columnIndex3), queryCursor.isNull(columnIndex4) ? null : queryCursor.getString(columnIndex4), queryCursor.isNull(columnIndex5) ? null : queryCursor.getString(columnIndex5), queryCursor.isNull(columnIndex6) ? null : queryCursor.getString(columnIndex6), queryCursor.isNull(columnIndex7) ? null : queryCursor.getString(columnIndex7), queryCursor.isNull(columnIndex8) ? null : Float.valueOf(queryCursor.getFloat(columnIndex8)), queryCursor.isNull(columnIndex9) ? null : Float.valueOf(queryCursor.getFloat(columnIndex9)), queryCursor.isNull(columnIndex10) ? null : Integer.valueOf(queryCursor.getInt(columnIndex10)), queryCursor.isNull(columnIndex11) ? null : Float.valueOf(queryCursor.getFloat(columnIndex11)), queryCursor.isNull(columnIndex12) ? null : queryCursor.getString(columnIndex12), queryCursor.isNull(columnIndex13) ? null : queryCursor.getString(columnIndex13), queryCursor.getLong(columnIndex14), queryCursor.getLong(columnIndex15));
                    }
                    return pluginEntity;
                } finally {
                    queryCursor.close();
                    // The query goes back to the pool right after its single use, so this callable
                    // can be run only once.
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.PluginDao
    public Object upsert(final PluginEntity pluginEntity, Continuation<? super Unit> continuation) {
        // Passing true runs the callable as a write on the database's transaction path. The
        // explicit transaction inside still decides whether the change is committed or rolled
        // back.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                PluginDao_Impl.getDatabase(PluginDao_Impl.this).beginTransaction();
                try {
                    // If insert throws, setTransactionSuccessful is skipped and endTransaction in
                    // the finally block rolls the insert back.
                    PluginDao_Impl.getInsertionAdapter(PluginDao_Impl.this).insert(pluginEntity);
                    PluginDao_Impl.getDatabase(PluginDao_Impl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    PluginDao_Impl.getDatabase(PluginDao_Impl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.PluginDao
    public Object upsertAll(final List<PluginEntity> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                PluginDao_Impl.getDatabase(PluginDao_Impl.this).beginTransaction();
                try {
                    // The whole list is written in one transaction, so a failure on any element
                    // leaves none of them stored. An empty list commits an empty transaction. When
                    // two entities in the list conflict on a key, rows are written in list order
                    // and the later entity replaces the earlier one.
                    PluginDao_Impl.getInsertionAdapter(PluginDao_Impl.this).insert(list);
                    PluginDao_Impl.getDatabase(PluginDao_Impl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    PluginDao_Impl.getDatabase(PluginDao_Impl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.PluginDao
    public Object delete(final String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                // Takes the shared statement and binds the id before the transaction begins.
                SupportSQLiteStatement acquire = PluginDao_Impl.getDeleteStatement(PluginDao_Impl.this).acquire();
                if (id == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, id);
                }
                try {
                    PluginDao_Impl.getDatabase(PluginDao_Impl.this).beginTransaction();
                    try {
                        // The affected-row count returned by executeUpdateDelete is discarded, so
                        // deleting an id that is not stored is not reported as an error.
                        acquire.executeUpdateDelete();
                        PluginDao_Impl.getDatabase(PluginDao_Impl.this).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        PluginDao_Impl.getDatabase(PluginDao_Impl.this).endTransaction();
                    }
                } finally {
                    // This outer finally returns the shared statement even when the transaction
                    // fails, so later delete calls can acquire it again.
                    PluginDao_Impl.getDeleteStatement(PluginDao_Impl.this).release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.PluginDao
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement acquire = PluginDao_Impl.getDeleteAllStatement(PluginDao_Impl.this).acquire();
                try {
                    PluginDao_Impl.getDatabase(PluginDao_Impl.this).beginTransaction();
                    try {
                        // Runs the unbound DELETE that clears every plugin row. If it fails,
                        // endTransaction rolls the table back to its full contents.
                        acquire.executeUpdateDelete();
                        PluginDao_Impl.getDatabase(PluginDao_Impl.this).setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        PluginDao_Impl.getDatabase(PluginDao_Impl.this).endTransaction();
                    }
                } finally {
                    PluginDao_Impl.getDeleteAllStatement(PluginDao_Impl.this).release(acquire);
                }
            }
        }, continuation);
    }

    @Override // com.veldafen.ai.data.local.PluginDao
    public Flow<List<PluginEntity>> observeAll() {
        // Takes no arguments and sorts newest edits first: rows with updatedAt 300, 100 and 200
        // are emitted as 300, 200, 100.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM plugins ORDER BY updatedAt DESC", 0);
        // The table array tells createFlow which changes re-run the query. Any committed write to
        // plugins, whether from upsert, upsertAll, delete or deleteAll, makes the flow emit a
        // fresh list.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"plugins"}, new Callable<List<PluginEntity>>() {
            // The query stays acquired across every re-run of the flow and is released only when
            // this callable is finalized.
            public void finalize() {
                acquire.release();
            }

            @Override // java.util.concurrent.Callable
            public List<PluginEntity> call() {
                Cursor queryCursor = DBUtil.query(PluginDao_Impl.getDatabase(PluginDao_Impl.this), acquire, false, null);
                try {
                    int columnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "id");
                    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(queryCursor, "name");
                    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(queryCursor, "description");
                    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(queryCursor, "emoji");
                    int columnIndex5 = CursorUtil.getColumnIndexOrThrow(queryCursor, "colorHex");
                    int columnIndex6 = CursorUtil.getColumnIndexOrThrow(queryCursor, "systemPrompt");
                    int columnIndex7 = CursorUtil.getColumnIndexOrThrow(queryCursor, "parameterDefaults");
                    int columnIndex8 = CursorUtil.getColumnIndexOrThrow(queryCursor, "temperature");
                    int columnIndex9 = CursorUtil.getColumnIndexOrThrow(queryCursor, "topP");
                    int columnIndex10 = CursorUtil.getColumnIndexOrThrow(queryCursor, "topK");
                    int columnIndex11 = CursorUtil.getColumnIndexOrThrow(queryCursor, "repeatPenalty");
                    int columnIndex12 = CursorUtil.getColumnIndexOrThrow(queryCursor, "greeting");
                    int columnIndex13 = CursorUtil.getColumnIndexOrThrow(queryCursor, "suggestedPrompts");
                    int columnIndex14 = CursorUtil.getColumnIndexOrThrow(queryCursor, "createdAt");
                    int columnIndex15 = CursorUtil.getColumnIndexOrThrow(queryCursor, "updatedAt");
                    // The list is presized to the cursor's row count; an empty table yields an
                    // empty list rather than null.
                    ArrayList arrayList = new ArrayList(queryCursor.getCount());
                    while (queryCursor.moveToNext()) {
                        arrayList.add(new PluginEntity(queryCursor.isNull(columnIndex) ? null : queryCursor.getString(columnIndex), queryCursor.isNull(columnIndex2) ? null : queryCursor.getString(columnIndex2), queryCursor.isNull(columnIndex3) ? null : queryCursor.getString(columnIndex3), queryCursor.isNull(columnIndex4) ? null : queryCursor.getString(columnIndex4), queryCursor.isNull(columnIndex5) ? null : queryCursor.getString(columnIndex5), queryCursor.isNull(columnIndex6) ? null : queryCursor.getString(columnIndex6), queryCursor.isNull(columnIndex7) ? null : queryCursor.getString(columnIndex7), queryCursor.isNull(columnIndex8) ? null : Float.valueOf(queryCursor.getFloat(columnIndex8)), queryCursor.isNull(columnIndex9) ? null : Float.valueOf(queryCursor.getFloat(columnIndex9)), queryCursor.isNull(columnIndex10) ? null : Integer.valueOf(queryCursor.getInt(columnIndex10)), queryCursor.isNull(columnIndex11) ? null : Float.valueOf(queryCursor.getFloat(columnIndex11)), queryCursor.isNull(columnIndex12) ? null : queryCursor.getString(columnIndex12), queryCursor.isNull(columnIndex13) ? null : queryCursor.getString(columnIndex13), queryCursor.getLong(columnIndex14), queryCursor.getLong(columnIndex15)));
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed here, because the query must stay usable for the
                    // next emission.
                    queryCursor.close();
                }
            }
        });
    }

    /**
     * No type converters are needed, since every column maps directly to a String, Float, Integer
     * or long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }
}
