package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Data Access Object for the messages table. A message id is unique, so inserting an existing id
 * replaces that message.
 */
@Dao
interface MessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: MessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(messages: List<MessageEntity>)

    /**
     * The chat's messages, oldest first.
     */
    @Query("SELECT * FROM messages WHERE chatId = :chatId ORDER BY createdAt ASC")
    suspend fun getMessages(chatId: String): List<MessageEntity>

    @Query("SELECT * FROM messages WHERE id IN (:ids)")
    suspend fun getMessagesByIds(ids: List<String>): List<MessageEntity>

    @Query("SELECT COUNT(*) FROM messages")
    suspend fun getMessageCount(): Int

    @Query("SELECT COUNT(*) FROM messages WHERE chatId = :chatId")
    suspend fun countByChatId(chatId: String): Int

    @Query("DELETE FROM messages WHERE chatId = :chatId")
    suspend fun deleteByChatId(chatId: String)

    @Query("DELETE FROM messages WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    @Query("DELETE FROM messages")
    suspend fun deleteAll()

    /**
     * Every document path still referenced by a message.
     */
    @Query("SELECT DISTINCT documentPath FROM messages WHERE documentPath IS NOT NULL")
    suspend fun getAllDocumentPaths(): List<String>

    /**
     * Drops the image and document paths of every message once their files are cleared.
     */
    @Query("UPDATE messages SET imagePath = NULL, documentPath = NULL")
    suspend fun clearAttachmentPaths()
}
