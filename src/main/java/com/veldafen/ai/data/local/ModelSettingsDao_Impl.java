/*
 * Stores and reads per-model generation settings in the model_settings table through Room. The
 * constructor builds two reusable statements over the shared RoomDatabase: an insert-or-replace
 * adapter that binds the fourteen columns of a ModelSettingsEntity by position, and a delete keyed
 * on modelId. upsert and delete run those statements as suspend calls inside write transactions.
 * get and observe run the same SELECT and map the first matching row back into an entity, or null
 * when none matches. get answers once, while observe returns a Flow that re-runs the query
 * whenever model_settings changes.
 */
package com.veldafen.ai.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.room.util.DBUtil;

public final class ModelSettingsDao_Impl implements ModelSettingsDao {
    /**
     * Database that every statement and query here runs against; its beginTransaction,
     * setTransactionSuccessful and endTransaction calls bracket each write.
     */
    private final RoomDatabase __db;
    /**
     * Built once and reused for every upsert, so the column list in createQuery and the bind
     * positions in bind must stay in the same order.
     */
    private final EntityInsertionAdapter<ModelSettingsEntity> __insertionAdapterOfModelSettingsEntity;
    /**
     * Shared delete statement, acquired and released around each delete call so one compiled
     * statement is reused instead of recompiled.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Only prepares the statement objects; no SQL runs until a DAO method is called.
     */
    public ModelSettingsDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfModelSettingsEntity = new EntityInsertionAdapter<ModelSettingsEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE turns a uniqueness conflict with an existing row into
                // delete-then-insert, so upsert does not fail on a duplicate but overwrites every
                // column, including ones left null in the new entity.
                return "INSERT OR REPLACE INTO `model_settings` (`modelId`,`contextSizeOverride`,`maxGenerationTokens`,`temperature`,`topP`,`topK`,`repeatPenalty`,`customPromptEnabled`,`systemPrompt`,`templateOverride`,`customBos`,`customEos`,`stopWords`,`showGenerationStats`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ModelSettingsEntity entity) {
                // Each nullable field binds SQL NULL when absent, so a replaced row keeps no stale
                // value; position n matches the n-th column named in createQuery.
                if (entity.getModelId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getModelId());
                }
                if (entity.getContextSizeOverride() == null) {
                    statement.bindNull(2);
                } else {
                    // intValue unboxes and bindLong widens to long, so a context size of 4096 is
                    // stored as the integer 4096.
                    statement.bindLong(2, entity.getContextSizeOverride().intValue());
                }
                if (entity.getMaxGenerationTokens() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getMaxGenerationTokens().intValue());
                }
                if (entity.getTemperature() == null) {
                    statement.bindNull(4);
                } else {
                    // The float value is widened to double for binding; the position comes first,
                    // as in bindLong and bindString.
                    statement.bindDouble(4, entity.getTemperature().floatValue());
                }
                if (entity.getTopP() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.getTopP().floatValue());
                }
                if (entity.getTopK() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getTopK().intValue());
                }
                if (entity.getRepeatPenalty() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindDouble(7, entity.getRepeatPenalty().floatValue());
                }
                // Booleans are stored as 1 or 0; get and observe read any nonzero value back as
                // true.
                statement.bindLong(8, entity.getCustomPromptEnabled() ? 1L : 0L);
                if (entity.getSystemPrompt() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getSystemPrompt());
                }
                if (entity.getTemplateOverride() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getTemplateOverride());
                }
                if (entity.getCustomBos() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getCustomBos());
                }
                if (entity.getCustomEos() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getCustomEos());
                }
                if (entity.getStopWords() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getStopWords());
                }
                // Like customPromptEnabled, this flag is a primitive and never null, so it always
                // binds 1 or 0.
                statement.bindLong(14, entity.getShowGenerationStats() ? 1L : 0L);
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // If modelId is bound to NULL, modelId = NULL is never true in SQL, so nothing is
                // deleted.
                return "DELETE FROM model_settings WHERE modelId = ?";
            }
        };
    }

    @Override
    public Object upsert(final ModelSettingsEntity settings, Continuation<? super Unit> continuation) {
        // The true flag asks Room to run the callable as a transactional write; the suspend call
        // resumes with Unit once the callable returns.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ModelSettingsDao_Impl.this.__db.beginTransaction();
                try {
                    ModelSettingsDao_Impl.this.__insertionAdapterOfModelSettingsEntity.insert(settings);
                    // Success is marked only after insert returns, so an exception from insert
                    // skips this line and endTransaction then rolls the write back.
                    ModelSettingsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ModelSettingsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final String modelId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // acquire hands out the shared compiled statement, which must go back through
                // release even if execution throws; the outer finally guarantees that.
                SupportSQLiteStatement statement = ModelSettingsDao_Impl.this.__preparedStmtOfDelete.acquire();
                // The id is bound before the transaction opens; a null id binds NULL, which
                // matches no row.
                String id = modelId;
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, id);
                }
                try {
                    ModelSettingsDao_Impl.this.__db.beginTransaction();
                    try {
                        // The count of removed rows is discarded, so deleting an id that has no
                        // row is not an error.
                        statement.executeUpdateDelete();
                        ModelSettingsDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        ModelSettingsDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    // Release runs after endTransaction, so the statement becomes free again only
                    // once the transaction is closed.
                    ModelSettingsDao_Impl.this.__preparedStmtOfDelete.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object get(String modelId, Continuation<? super ModelSettingsEntity> continuation) {
        // One-placeholder query taken from Room's pool and bound on the caller's thread before the
        // callable runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM model_settings WHERE modelId = ?", 1);
        if (modelId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, modelId);
        }
        // false means the read is not wrapped in a transaction; the entity, or null, is the value
        // the suspend call resumes with.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<ModelSettingsEntity>() {
            @Override
            public ModelSettingsEntity call() throws Exception {
                ModelSettingsEntity entity;
                // false skips copying the cursor, and null passes no cancellation signal to the
                // query itself.
                Cursor cursor = DBUtil.query(ModelSettingsDao_Impl.this.__db, _statement, false, null);
                try {
                    // Indices are looked up by name, so the column order that SELECT * returns
                    // does not matter; a missing column throws before any row is read.
                    int modelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modelId");
                    int contextSizeOverrideIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contextSizeOverride");
                    int maxGenerationTokensIndex = CursorUtil.getColumnIndexOrThrow(cursor, "maxGenerationTokens");
                    int temperatureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "temperature");
                    int topPIndex = CursorUtil.getColumnIndexOrThrow(cursor, "topP");
                    int topKIndex = CursorUtil.getColumnIndexOrThrow(cursor, "topK");
                    int repeatPenaltyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeatPenalty");
                    int customPromptEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customPromptEnabled");
                    int systemPromptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "systemPrompt");
                    int templateOverrideIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateOverride");
                    int customBosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customBos");
                    int customEosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customEos");
                    int stopWordsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stopWords");
                    int showGenerationStatsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showGenerationStats");
                    // Only the first row is read; with no row the result is null rather than an
                    // exception.
                    if (cursor.moveToFirst()) {
                        String id = cursor.isNull(modelIdIndex) ? null : cursor.getString(modelIdIndex);
                        // isNull is checked first because getInt cannot return null; without the
                        // check an unset override would come back as a number instead of null.
                        Integer contextSizeOverride = cursor.isNull(contextSizeOverrideIndex) ? null : Integer.valueOf(cursor.getInt(contextSizeOverrideIndex));
                        Integer maxGenerationTokens = cursor.isNull(maxGenerationTokensIndex) ? null : Integer.valueOf(cursor.getInt(maxGenerationTokensIndex));
                        // getFloat narrows the stored double, so 0.7f, bound as 0.699999988079071,
                        // reads back as exactly 0.7f.
                        Float temperature = cursor.isNull(temperatureIndex) ? null : Float.valueOf(cursor.getFloat(temperatureIndex));
                        Float topP = cursor.isNull(topPIndex) ? null : Float.valueOf(cursor.getFloat(topPIndex));
                        Integer topK = cursor.isNull(topKIndex) ? null : Integer.valueOf(cursor.getInt(topKIndex));
                        Float repeatPenalty = cursor.isNull(repeatPenaltyIndex) ? null : Float.valueOf(cursor.getFloat(repeatPenaltyIndex));
                        // Read without an isNull check because the flag is never bound as NULL;
                        // any nonzero value means true.
                        boolean customPromptEnabled = cursor.getInt(customPromptEnabledIndex) != 0;
                        String systemPrompt = cursor.isNull(systemPromptIndex) ? null : cursor.getString(systemPromptIndex);
                        String templateOverride = cursor.isNull(templateOverrideIndex) ? null : cursor.getString(templateOverrideIndex);
                        String customBos = cursor.isNull(customBosIndex) ? null : cursor.getString(customBosIndex);
                        String customEos = cursor.isNull(customEosIndex) ? null : cursor.getString(customEosIndex);
                        String stopWords = cursor.isNull(stopWordsIndex) ? null : cursor.getString(stopWordsIndex);
                        boolean showGenerationStats = cursor.getInt(showGenerationStatsIndex) != 0;
                        // Arguments are positional and must follow the entity constructor's
                        // parameter order.
                        entity = new ModelSettingsEntity(id, contextSizeOverride, maxGenerationTokens, temperature, topP, topK, repeatPenalty, customPromptEnabled, systemPrompt, templateOverride, customBos, customEos, stopWords, showGenerationStats);
                    } else {
                        entity = null;
                    }
                    return entity;
                } finally {
                    // Closing the cursor and releasing the query in finally returns both to Room
                    // even when mapping throws; here the query is single-use because get answers
                    // once.
                    cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<ModelSettingsEntity> observe(String modelId) {
        // Bound once here and reused for every re-run of the query that the Flow performs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM model_settings WHERE modelId = ?", 1);
        if (modelId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, modelId);
        }
        // createFlow re-runs the callable each time Room reports that model_settings changed and
        // emits the new result, so a row deleted later shows up as a null emission.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"model_settings"}, new Callable<ModelSettingsEntity>() {
            @Override
            public ModelSettingsEntity call() throws Exception {
                ModelSettingsEntity entity;
                Cursor cursor = DBUtil.query(ModelSettingsDao_Impl.this.__db, _statement, false, null);
                try {
                    int modelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modelId");
                    int contextSizeOverrideIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contextSizeOverride");
                    int maxGenerationTokensIndex = CursorUtil.getColumnIndexOrThrow(cursor, "maxGenerationTokens");
                    int temperatureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "temperature");
                    int topPIndex = CursorUtil.getColumnIndexOrThrow(cursor, "topP");
                    int topKIndex = CursorUtil.getColumnIndexOrThrow(cursor, "topK");
                    int repeatPenaltyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeatPenalty");
                    int customPromptEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customPromptEnabled");
                    int systemPromptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "systemPrompt");
                    int templateOverrideIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateOverride");
                    int customBosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customBos");
                    int customEosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customEos");
                    int stopWordsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stopWords");
                    int showGenerationStatsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showGenerationStats");
                    // Same row mapping as in get, so a column change must be made in both copies
                    // and in the insert binding.
                    if (cursor.moveToFirst()) {
                        String id = cursor.isNull(modelIdIndex) ? null : cursor.getString(modelIdIndex);
                        Integer contextSizeOverride = cursor.isNull(contextSizeOverrideIndex) ? null : Integer.valueOf(cursor.getInt(contextSizeOverrideIndex));
                        Integer maxGenerationTokens = cursor.isNull(maxGenerationTokensIndex) ? null : Integer.valueOf(cursor.getInt(maxGenerationTokensIndex));
                        Float temperature = cursor.isNull(temperatureIndex) ? null : Float.valueOf(cursor.getFloat(temperatureIndex));
                        Float topP = cursor.isNull(topPIndex) ? null : Float.valueOf(cursor.getFloat(topPIndex));
                        Integer topK = cursor.isNull(topKIndex) ? null : Integer.valueOf(cursor.getInt(topKIndex));
                        Float repeatPenalty = cursor.isNull(repeatPenaltyIndex) ? null : Float.valueOf(cursor.getFloat(repeatPenaltyIndex));
                        boolean customPromptEnabled = cursor.getInt(customPromptEnabledIndex) != 0;
                        String systemPrompt = cursor.isNull(systemPromptIndex) ? null : cursor.getString(systemPromptIndex);
                        String templateOverride = cursor.isNull(templateOverrideIndex) ? null : cursor.getString(templateOverrideIndex);
                        String customBos = cursor.isNull(customBosIndex) ? null : cursor.getString(customBosIndex);
                        String customEos = cursor.isNull(customEosIndex) ? null : cursor.getString(customEosIndex);
                        String stopWords = cursor.isNull(stopWordsIndex) ? null : cursor.getString(stopWordsIndex);
                        boolean showGenerationStats = cursor.getInt(showGenerationStatsIndex) != 0;
                        entity = new ModelSettingsEntity(id, contextSizeOverride, maxGenerationTokens, temperature, topP, topK, repeatPenalty, customPromptEnabled, systemPrompt, templateOverride, customBos, customEos, stopWords, showGenerationStats);
                    } else {
                        entity = null;
                    }
                    return entity;
                } finally {
                    // Only the cursor is closed on each run; the query stays bound for the next
                    // emission.
                    cursor.close();
                }
            }

            // The query is reused for every emission, so it is released only when the callable is collected.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * The empty list tells Room this DAO needs no type converters, since every column maps
     * directly to text, an integer, a real, or a boolean stored as an integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
