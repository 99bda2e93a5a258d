/*
 * Defines the Room database that stores chats, messages, saved messages, per-model and device
 * settings, plugins, sync tombstones and image records in eight SQLite tables. createOpenHelper
 * hands RoomOpenHelper a delegate for every stage of the file's life: it creates the tables on
 * first use, drops them on destructive migration, removes matching triggers before migrating,
 * enables foreign keys on each open, and checks the live schema against the expected one. The DDL
 * strings, the per-table checks in onValidateSchema and the identity hash must all describe the
 * same schema, or opening the database fails. The invalidation tracker watches the same eight
 * tables. clearAllTables empties the tables inside one transaction and then compacts the file. The
 * DAO getters hand out one lazily built instance per DAO, each bound to this database.
 */
package com.veldafen.ai.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Concrete database class, with one lazy holder per DAO and the schema hooks used when the file is
 * opened.
 */
@Suppress("ktlint:standard:property-naming")
@SuppressWarnings(value = ["unchecked", "deprecation"])
class ChatDatabase_Impl : ChatDatabase() {
    /**
     * The DAO is built on the first chatDao() call and receives this database, so it runs its
     * queries and transactions through it. Kotlin's default lazy mode is synchronized, so
     * concurrent first calls still produce a single instance. The other DAO holders below follow
     * the same rule.
     */
    private val _chatDao: kotlin.Lazy<ChatDao> =
        lazy {
            ChatDao_Impl(this)
        }

    private val _messageDao: kotlin.Lazy<MessageDao> =
        lazy {
            MessageDao_Impl(this)
        }

    private val _savedMessageDao: kotlin.Lazy<SavedMessageDao> =
        lazy {
            SavedMessageDao_Impl(this)
        }

    private val _modelSettingsDao: kotlin.Lazy<ModelSettingsDao> =
        lazy {
            ModelSettingsDao_Impl(this)
        }

    private val _deviceSettingsDao: kotlin.Lazy<DeviceSettingsDao> =
        lazy {
            DeviceSettingsDao_Impl(this)
        }

    private val _pluginDao: kotlin.Lazy<PluginDao> =
        lazy {
            PluginDao_Impl(this)
        }

    private val _syncTombstoneDao: kotlin.Lazy<SyncTombstoneDao> =
        lazy {
            SyncTombstoneDao_Impl(this)
        }

    private val _generatedImageDao: kotlin.Lazy<GeneratedImageDao> =
        lazy {
            GeneratedImageDao_Impl(this)
        }

    /**
     * Builds no connection itself. It wraps the delegate in a RoomOpenHelper callback and asks the
     * configured factory for a helper. The delegate hooks run only when the helper first opens,
     * creates or upgrades the file.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares the hash stored in room_master_table with the strings passed
        // after the delegate. All three hash literals in this method must stay equal, and they
        // must change together whenever the table definitions change.
        val _openCallback: SupportSQLiteOpenHelper.Callback =
            RoomOpenHelper(
                config,
                object : RoomOpenHelper.Delegate(15) {
                    // Runs only for a new file, or after a destructive drop. IF NOT EXISTS makes a
                    // repeated run leave existing tables alone. Each statement must match the
                    // matching TableInfo built in onValidateSchema, column by column, or the first
                    // open after creation fails validation.
                    override fun createAllTables(db: SupportSQLiteDatabase) {
                        // isVoice has DEFAULT 0, so an insert that leaves the column out stores 0.
                        // The schema check expects this default as the string "0".
                        db.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `pluginId` TEXT, `isVoice` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `chatId` TEXT NOT NULL, `role` TEXT NOT NULL, `content` TEXT NOT NULL, `imagePath` TEXT, `documentPath` TEXT, `documentName` TEXT, `thinkingContent` TEXT, `createdAt` INTEGER NOT NULL, `tokenCount` INTEGER, `elapsedMs` INTEGER, `ttftMs` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`chatId`) REFERENCES `chats`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                        // Non-unique index on chatId, for per-chat lookups and for the cascade
                        // search done on chat deletes.
                        db.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_chatId` ON `messages` (`chatId`)")
                        // Non-unique index on createdAt, for ordering or range queries over
                        // messages by time.
                        db.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_createdAt` ON `messages` (`createdAt`)")
                        // saved_messages has no foreign key, so deleting a chat or message leaves
                        // its saved copies in place.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_messages` (`id` TEXT NOT NULL, `content` TEXT NOT NULL, `thinkingContent` TEXT, `savedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE INDEX IF NOT EXISTS `index_saved_messages_savedAt` ON `saved_messages` (`savedAt`)")
                        // One row per modelId. Every tuning column is nullable, so null can mean
                        // no override for that model. Only the two flag columns are NOT NULL.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `model_settings` (`modelId` TEXT NOT NULL, `contextSizeOverride` INTEGER, `maxGenerationTokens` INTEGER, `temperature` REAL, `topP` REAL, `topK` INTEGER, `repeatPenalty` REAL, `customPromptEnabled` INTEGER NOT NULL, `systemPrompt` TEXT, `templateOverride` TEXT, `customBos` TEXT, `customEos` TEXT, `stopWords` TEXT, `showGenerationStats` INTEGER NOT NULL, PRIMARY KEY(`modelId`))")
                        // Keyed by an INTEGER id, and every column is NOT NULL, so each insert
                        // must supply every setting.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `device_settings` (`id` INTEGER NOT NULL, `contextSize` INTEGER NOT NULL, `batchSize` INTEGER NOT NULL, `ubatchSize` INTEGER NOT NULL, `cpuThreads` INTEGER NOT NULL, `flashAttnType` INTEGER NOT NULL, `typeK` INTEGER NOT NULL, `typeV` INTEGER NOT NULL, `useMlock` INTEGER NOT NULL, `useMmap` INTEGER NOT NULL, `enableRepack` INTEGER NOT NULL, `backendMode` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `plugins` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `emoji` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `systemPrompt` TEXT NOT NULL, `parameterDefaults` TEXT NOT NULL, `temperature` REAL, `topP` REAL, `topK` INTEGER, `repeatPenalty` REAL, `greeting` TEXT NOT NULL, `suggestedPrompts` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                        // Holds only an id, a type string and a deletion time in epoch-style
                        // INTEGER form. No foreign key ties it to the tables whose rows it names.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_tombstones` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `deletedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                        // Every column is NOT NULL, so an insert must supply all fourteen values,
                        // including a non-null negativePrompt string.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `generated_images` (`id` TEXT NOT NULL, `prompt` TEXT NOT NULL, `negativePrompt` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `cfgScale` REAL NOT NULL, `seed` INTEGER NOT NULL, `sampleMethod` TEXT NOT NULL, `modelName` TEXT NOT NULL, `generationTimeMs` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                        db.execSQL("CREATE INDEX IF NOT EXISTS `index_generated_images_createdAt` ON `generated_images` (`createdAt`)")
                        db.execSQL("CREATE INDEX IF NOT EXISTS `index_generated_images_isFavorite` ON `generated_images` (`isFavorite`)")
                        // room_master_table holds the identity hash that RoomOpenHelper reads back
                        // on later opens.
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                        // INSERT OR REPLACE on a fixed id keeps exactly one row, and re-running it
                        // overwrites the hash instead of adding a second row.
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12f7e1287769252ce41cff31ce2fbda8')")
                    }

                    // Called on destructive migration and followed by createAllTables, so all rows
                    // in the eight tables are lost. Registered callbacks are told through
                    // onDestructiveMigration only after every drop has run.
                    override fun dropAllTables(db: SupportSQLiteDatabase) {
                        db.execSQL("DROP TABLE IF EXISTS `chats`")
                        db.execSQL("DROP TABLE IF EXISTS `messages`")
                        db.execSQL("DROP TABLE IF EXISTS `saved_messages`")
                        db.execSQL("DROP TABLE IF EXISTS `model_settings`")
                        db.execSQL("DROP TABLE IF EXISTS `device_settings`")
                        db.execSQL("DROP TABLE IF EXISTS `plugins`")
                        db.execSQL("DROP TABLE IF EXISTS `sync_tombstones`")
                        db.execSQL("DROP TABLE IF EXISTS `generated_images`")
                        // mCallbacks is null when the builder registered no callbacks. Reading it
                        // once into a local keeps the null check and the loop on the same
                        // reference.
                        val _callbacks = mCallbacks
                        if (_callbacks != null) {
                            for (_callback in _callbacks) {
                                _callback.onDestructiveMigration(db)
                            }
                        }
                    }

                    // Runs after createAllTables, and only for a newly created file. It only
                    // forwards the event to registered callbacks, in registration order.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        val _callbacks = mCallbacks
                        if (_callbacks != null) {
                            for (_callback in _callbacks) {
                                _callback.onCreate(db)
                            }
                        }
                    }

                    // Runs on every open. The connection is stored first so later database calls
                    // can reach it. foreign_keys is a per-connection SQLite setting that starts
                    // off, so it is re-enabled here each time; without it the messages cascade
                    // never fires. The tracker is set up before user callbacks run, so any writes
                    // those callbacks make are seen by observers.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        mDatabase = db
                        db.execSQL("PRAGMA foreign_keys = ON")
                        internalInitInvalidationTracker(db)
                        val _callbacks = mCallbacks
                        if (_callbacks != null) {
                            for (_callback in _callbacks) {
                                _callback.onOpen(db)
                            }
                        }
                    }

                    // All trigger names are read into a list and the cursor is closed before any
                    // DROP runs, so sqlite_master is not changed while it is being read. If no
                    // trigger matches, the loop does nothing.
                    override fun onPreMigrate(db: SupportSQLiteDatabase) {
                        // Drop leftover FTS content sync triggers before migrating
                        val triggerNames =
                            buildList {
                                // use closes the cursor even if reading a row throws.
                                db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
                                    while (cursor.moveToNext()) {
                                        add(cursor.getString(0))
                                    }
                                }
                            }
                        for (triggerName in triggerNames) {
                            // Only the name prefix is checked. For example,
                            // room_fts_content_sync_notes_BEFORE_DELETE is dropped, while a
                            // trigger named audit_messages is kept.
                            if (triggerName.startsWith("room_fts_content_sync_")) {
                                db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
                            }
                        }
                    }

                    // Nothing runs after migrations. Validation happens in onValidateSchema.
                    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

                    // Checks the tables in a fixed order, from chats to generated_images. For each
                    // one it builds the expected TableInfo, reads the live structure with
                    // TableInfo.read and compares the two. The first mismatch returns invalid,
                    // with the entity class and both descriptions in the message, and
                    // RoomOpenHelper then fails the open. Later tables are not checked after a
                    // mismatch.
                    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                        // Map capacity equals the column count. Column arguments are name,
                        // declared type, notNull, primary-key position (1 means first key column,
                        // 0 means not a key), default value and origin.
                        val _columnsChats: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
                        _columnsChats.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsChats.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsChats.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsChats.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsChats.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsChats.put("pluginId", TableInfo.Column("pluginId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        // A default of "0" is expected. A migration that adds isVoice without
                        // DEFAULT 0 makes this table fail the check.
                        _columnsChats.put("isVoice", TableInfo.Column("isVoice", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                        // chats declares no foreign keys or indices, so both expected sets are
                        // empty.
                        val _foreignKeysChats: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesChats: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                        val _infoChats: TableInfo = TableInfo("chats", _columnsChats, _foreignKeysChats, _indicesChats)
                        // Reads the columns, foreign keys and indices that exist now in the opened
                        // file.
                        val _existingChats: TableInfo = TableInfo.read(db, "chats")
                        // Any difference fails the check: a changed type, a changed nullability, a
                        // changed key position, a missing column or an extra column.
                        if (!_infoChats.equals(_existingChats)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "chats(com.veldafen.ai.data.local.ChatEntity).\n" +
                                    " Expected:\n" +
                                    _infoChats +
                                    "\n" +
                                    " Found:\n" +
                                    _existingChats,
                            )
                        }
                        // Twelve columns. Only id, chatId, role, content and createdAt are NOT
                        // NULL.
                        val _columnsMessages: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(12)
                        _columnsMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("chatId", TableInfo.Column("chatId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("imagePath", TableInfo.Column("imagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("documentPath", TableInfo.Column("documentPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("documentName", TableInfo.Column("documentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("thinkingContent", TableInfo.Column("thinkingContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("tokenCount", TableInfo.Column("tokenCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("elapsedMs", TableInfo.Column("elapsedMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsMessages.put("ttftMs", TableInfo.Column("ttftMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        // The ForeignKey arguments are the parent table, the onDelete action, the
                        // onUpdate action, the child columns and the parent columns. They mirror
                        // the DDL: CASCADE on delete, NO ACTION on update, and chatId pointing to
                        // chats.id.
                        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
                        _foreignKeysMessages.add(
                            TableInfo.ForeignKey(
                                "chats",
                                "CASCADE",
                                "NO ACTION",
                                listOf<String>("chatId"),
                                listOf<String>("id"),
                            ),
                        )
                        // false marks each index as non-unique, and the ASC entries give one sort
                        // order per indexed column. Index names must match those created in
                        // createAllTables.
                        val _indicesMessages: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
                        _indicesMessages.add(TableInfo.Index("index_messages_chatId", false, listOf<String>("chatId"), listOf<String>("ASC")))
                        _indicesMessages.add(TableInfo.Index("index_messages_createdAt", false, listOf<String>("createdAt"), listOf<String>("ASC")))
                        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages)
                        val _existingMessages: TableInfo = TableInfo.read(db, "messages")
                        if (!_infoMessages.equals(_existingMessages)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "messages(com.veldafen.ai.data.local.MessageEntity).\n" +
                                    " Expected:\n" +
                                    _infoMessages +
                                    "\n" +
                                    " Found:\n" +
                                    _existingMessages,
                            )
                        }
                        // Four columns, and only thinkingContent may be null.
                        val _columnsSavedMessages: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
                        _columnsSavedMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsSavedMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsSavedMessages.put("thinkingContent", TableInfo.Column("thinkingContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsSavedMessages.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysSavedMessages: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        // One expected index, the savedAt one, matching the CREATE INDEX for
                        // saved_messages.
                        val _indicesSavedMessages: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
                        _indicesSavedMessages.add(
                            TableInfo.Index(
                                "index_saved_messages_savedAt",
                                false,
                                listOf<String>("savedAt"),
                                listOf<String>("ASC"),
                            ),
                        )
                        val _infoSavedMessages: TableInfo =
                            TableInfo("saved_messages", _columnsSavedMessages, _foreignKeysSavedMessages, _indicesSavedMessages)
                        val _existingSavedMessages: TableInfo = TableInfo.read(db, "saved_messages")
                        if (!_infoSavedMessages.equals(_existingSavedMessages)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "saved_messages(com.veldafen.ai.data.local.SavedMessageEntity).\n" +
                                    " Expected:\n" +
                                    _infoSavedMessages +
                                    "\n" +
                                    " Found:\n" +
                                    _existingSavedMessages,
                            )
                        }
                        // Fourteen columns keyed by modelId. Nullability here must track the DDL
                        // exactly, since any flip fails validation.
                        val _columnsModelSettings: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(14)
                        _columnsModelSettings.put("modelId", TableInfo.Column("modelId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put(
                            "contextSizeOverride",
                            TableInfo.Column("contextSizeOverride", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        )
                        _columnsModelSettings.put(
                            "maxGenerationTokens",
                            TableInfo.Column("maxGenerationTokens", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        )
                        _columnsModelSettings.put("temperature", TableInfo.Column("temperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("topP", TableInfo.Column("topP", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("topK", TableInfo.Column("topK", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("repeatPenalty", TableInfo.Column("repeatPenalty", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put(
                            "customPromptEnabled",
                            TableInfo.Column("customPromptEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        )
                        _columnsModelSettings.put("systemPrompt", TableInfo.Column("systemPrompt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("templateOverride", TableInfo.Column("templateOverride", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("customBos", TableInfo.Column("customBos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("customEos", TableInfo.Column("customEos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put("stopWords", TableInfo.Column("stopWords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsModelSettings.put(
                            "showGenerationStats",
                            TableInfo.Column("showGenerationStats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        )
                        val _foreignKeysModelSettings: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesModelSettings: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                        val _infoModelSettings: TableInfo =
                            TableInfo("model_settings", _columnsModelSettings, _foreignKeysModelSettings, _indicesModelSettings)
                        val _existingModelSettings: TableInfo = TableInfo.read(db, "model_settings")
                        if (!_infoModelSettings.equals(_existingModelSettings)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "model_settings(com.veldafen.ai.data.local.ModelSettingsEntity).\n" +
                                    " Expected:\n" +
                                    _infoModelSettings +
                                    "\n" +
                                    " Found:\n" +
                                    _existingModelSettings,
                            )
                        }
                        // id is INTEGER and primary key position 1, unlike the TEXT keys used by
                        // the other tables.
                        val _columnsDeviceSettings: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(12)
                        _columnsDeviceSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("contextSize", TableInfo.Column("contextSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("batchSize", TableInfo.Column("batchSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("ubatchSize", TableInfo.Column("ubatchSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("cpuThreads", TableInfo.Column("cpuThreads", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("flashAttnType", TableInfo.Column("flashAttnType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("typeK", TableInfo.Column("typeK", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("typeV", TableInfo.Column("typeV", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("useMlock", TableInfo.Column("useMlock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("useMmap", TableInfo.Column("useMmap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("enableRepack", TableInfo.Column("enableRepack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsDeviceSettings.put("backendMode", TableInfo.Column("backendMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysDeviceSettings: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesDeviceSettings: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                        val _infoDeviceSettings: TableInfo =
                            TableInfo("device_settings", _columnsDeviceSettings, _foreignKeysDeviceSettings, _indicesDeviceSettings)
                        val _existingDeviceSettings: TableInfo = TableInfo.read(db, "device_settings")
                        if (!_infoDeviceSettings.equals(_existingDeviceSettings)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "device_settings(com.veldafen.ai.data.local.DeviceSettingsEntity).\n" +
                                    " Expected:\n" +
                                    _infoDeviceSettings +
                                    "\n" +
                                    " Found:\n" +
                                    _existingDeviceSettings,
                            )
                        }
                        // Fifteen columns. The four sampling values may be null, and all text
                        // fields, including parameterDefaults and suggestedPrompts, are NOT NULL.
                        val _columnsPlugins: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(15)
                        _columnsPlugins.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("emoji", TableInfo.Column("emoji", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("systemPrompt", TableInfo.Column("systemPrompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("parameterDefaults", TableInfo.Column("parameterDefaults", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("temperature", TableInfo.Column("temperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("topP", TableInfo.Column("topP", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("topK", TableInfo.Column("topK", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("repeatPenalty", TableInfo.Column("repeatPenalty", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("greeting", TableInfo.Column("greeting", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("suggestedPrompts", TableInfo.Column("suggestedPrompts", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsPlugins.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysPlugins: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesPlugins: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                        val _infoPlugins: TableInfo = TableInfo("plugins", _columnsPlugins, _foreignKeysPlugins, _indicesPlugins)
                        val _existingPlugins: TableInfo = TableInfo.read(db, "plugins")
                        if (!_infoPlugins.equals(_existingPlugins)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "plugins(com.veldafen.ai.data.local.PluginEntity).\n" +
                                    " Expected:\n" +
                                    _infoPlugins +
                                    "\n" +
                                    " Found:\n" +
                                    _existingPlugins,
                            )
                        }
                        // Three columns, all NOT NULL, with no foreign keys or indices.
                        val _columnsSyncTombstones: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
                        _columnsSyncTombstones.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsSyncTombstones.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsSyncTombstones.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysSyncTombstones: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        val _indicesSyncTombstones: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                        val _infoSyncTombstones: TableInfo =
                            TableInfo("sync_tombstones", _columnsSyncTombstones, _foreignKeysSyncTombstones, _indicesSyncTombstones)
                        val _existingSyncTombstones: TableInfo = TableInfo.read(db, "sync_tombstones")
                        if (!_infoSyncTombstones.equals(_existingSyncTombstones)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "sync_tombstones(com.veldafen.ai.data.local.SyncTombstoneEntity).\n" +
                                    " Expected:\n" +
                                    _infoSyncTombstones +
                                    "\n" +
                                    " Found:\n" +
                                    _existingSyncTombstones,
                            )
                        }
                        // Fourteen NOT NULL columns plus two expected indices, on createdAt and
                        // isFavorite.
                        val _columnsGeneratedImages: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(14)
                        _columnsGeneratedImages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("negativePrompt", TableInfo.Column("negativePrompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("imagePath", TableInfo.Column("imagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("width", TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("height", TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("steps", TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("cfgScale", TableInfo.Column("cfgScale", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("seed", TableInfo.Column("seed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("sampleMethod", TableInfo.Column("sampleMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("modelName", TableInfo.Column("modelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put(
                            "generationTimeMs",
                            TableInfo.Column("generationTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                        )
                        _columnsGeneratedImages.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        _columnsGeneratedImages.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                        val _foreignKeysGeneratedImages: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                        // Both indices must be present with these exact names, or generated_images
                        // fails the check even if its columns match.
                        val _indicesGeneratedImages: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
                        _indicesGeneratedImages.add(
                            TableInfo.Index(
                                "index_generated_images_createdAt",
                                false,
                                listOf<String>("createdAt"),
                                listOf<String>("ASC"),
                            ),
                        )
                        _indicesGeneratedImages.add(
                            TableInfo.Index(
                                "index_generated_images_isFavorite",
                                false,
                                listOf<String>("isFavorite"),
                                listOf<String>("ASC"),
                            ),
                        )
                        val _infoGeneratedImages: TableInfo =
                            TableInfo("generated_images", _columnsGeneratedImages, _foreignKeysGeneratedImages, _indicesGeneratedImages)
                        val _existingGeneratedImages: TableInfo = TableInfo.read(db, "generated_images")
                        if (!_infoGeneratedImages.equals(_existingGeneratedImages)) {
                            return RoomOpenHelper.ValidationResult(
                                false,
                                "generated_images(com.veldafen.ai.data.local.GeneratedImageEntity).\n" +
                                    " Expected:\n" +
                                    _infoGeneratedImages +
                                    "\n" +
                                    " Found:\n" +
                                    _existingGeneratedImages,
                            )
                        }
                        // Reached only when all eight tables matched their expected shape.
                        return RoomOpenHelper.ValidationResult(true, null)
                    }
                },
                "12f7e1287769252ce41cff31ce2fbda8",
                "12f7e1287769252ce41cff31ce2fbda8",
            )
        // The helper configuration carries the app context, the database file name from config and
        // the RoomOpenHelper callback. A null name in config gives an in-memory database.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        // Using the factory from config lets the builder choose which SQLite open-helper
        // implementation backs this database.
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    /**
     * The tracker observes exactly the eight tables listed. A table left out of this list never
     * notifies observers of its changes. The empty maps mean no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
        val _viewTables: MutableMap<String, MutableSet<String>> = HashMap<String, MutableSet<String>>(0)
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "chats",
            "messages",
            "saved_messages",
            "model_settings",
            "device_settings",
            "plugins",
            "sync_tombstones",
            "generated_images",
        )
    }

    /**
     * Removes every row while keeping the tables. assertNotMainThread throws when called on the
     * main thread.
     */
    override fun clearAllTables() {
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // The transaction goes through the database, not only the raw connection, so
            // invalidation tracking sees the writes when they commit.
            super.beginTransaction()
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            _db.execSQL("DELETE FROM `chats`")
            _db.execSQL("DELETE FROM `messages`")
            _db.execSQL("DELETE FROM `saved_messages`")
            _db.execSQL("DELETE FROM `model_settings`")
            _db.execSQL("DELETE FROM `device_settings`")
            _db.execSQL("DELETE FROM `plugins`")
            _db.execSQL("DELETE FROM `sync_tombstones`")
            _db.execSQL("DELETE FROM `generated_images`")
            // Marked successful only after all eight deletes. If any one throws, endTransaction
            // rolls back and no table is cleared.
            super.setTransactionSuccessful()
        } finally {
            // Commits or rolls back before the checkpoint and VACUUM, since neither should run
            // inside this transaction.
            super.endTransaction()
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction, so VACUUM is skipped when a caller's
            // outer transaction is still open. When it does run, it rebuilds the file and gives
            // back the space freed by the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports. Room uses this
     * map to make sure the builder was given every converter a DAO needs.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(ChatDao::class.java, ChatDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(MessageDao::class.java, MessageDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SavedMessageDao::class.java, SavedMessageDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ModelSettingsDao::class.java, ModelSettingsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(DeviceSettingsDao::class.java, DeviceSettingsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PluginDao::class.java, PluginDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SyncTombstoneDao::class.java, SyncTombstoneDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(GeneratedImageDao::class.java, GeneratedImageDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are required, so the returned set is empty.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * No automatic migrations exist. Every upgrade path comes from the migrations in the builder
     * configuration, or from destructive fallback.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each getter returns its lazy instance, so repeated calls give the same DAO object for the
     * life of this database.
     */
    override fun chatDao(): ChatDao = _chatDao.value

    override fun messageDao(): MessageDao = _messageDao.value

    override fun savedMessageDao(): SavedMessageDao = _savedMessageDao.value

    override fun modelSettingsDao(): ModelSettingsDao = _modelSettingsDao.value

    override fun deviceSettingsDao(): DeviceSettingsDao = _deviceSettingsDao.value

    override fun pluginDao(): PluginDao = _pluginDao.value

    override fun syncTombstoneDao(): SyncTombstoneDao = _syncTombstoneDao.value

    override fun generatedImageDao(): GeneratedImageDao = _generatedImageDao.value
}
