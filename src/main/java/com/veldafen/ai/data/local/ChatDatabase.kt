package com.veldafen.ai.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's Room database, one file for chats, messages, saved messages, settings, plugins, sync
 * tombstones and generated images. Room builds [ChatDatabase_Impl] for it.
 */
@Database(
    entities = [
        ChatEntity::class,
        MessageEntity::class,
        SavedMessageEntity::class,
        ModelSettingsEntity::class,
        DeviceSettingsEntity::class,
        PluginEntity::class,
        SyncTombstoneEntity::class,
        GeneratedImageEntity::class,
    ],
    version = 15,
    exportSchema = false,
)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun chatDao(): ChatDao

    abstract fun messageDao(): MessageDao

    abstract fun savedMessageDao(): SavedMessageDao

    abstract fun modelSettingsDao(): ModelSettingsDao

    abstract fun deviceSettingsDao(): DeviceSettingsDao

    abstract fun pluginDao(): PluginDao

    abstract fun syncTombstoneDao(): SyncTombstoneDao

    abstract fun generatedImageDao(): GeneratedImageDao

    companion object {
        /** The database file under the app's databases folder. */
        const val DATABASE_NAME = "chat_history.db"

        @Volatile
        private var instance: ChatDatabase? = null

        /**
         * The one database of the process, opened on first use.
         */
        fun getInstance(context: Context): ChatDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, DATABASE_NAME)
                    .build()
                    .also { instance = it }
            }
    }
}
