/*
 * Exposes the chats table to the app as suspend writes and reads and as two observed lists.
 * Upserts write a whole row keyed by id, while the single-column updates change one field and
 * leave the others as stored. deleteEmptyChats and getAllChatsWithPreview also read the messages
 * table, counting the rows whose chatId matches each chat. Both lists put pinned chats first and
 * then order by updatedAt, newest first.
 */
package com.veldafen.ai.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for the chats table.
 */
@Dao
interface ChatDao {
    /**
     * REPLACE swaps out any existing row with the same id, so every column, including isPinned,
     * pluginId and isVoice, takes the value carried by the passed entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(chat: ChatEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(chats: List<ChatEntity>)

    /**
     * Changing only updatedAt moves the chat within the updatedAt DESC order of both list queries
     * without altering its content.
     */
    @Query("UPDATE chats SET updatedAt = :updatedAt WHERE id = :id")
    suspend fun touch(id: String, updatedAt: Long)

    @Query("UPDATE chats SET title = :title WHERE id = :id")
    suspend fun updateTitle(id: String, title: String)

    @Query("UPDATE chats SET isPinned = :isPinned WHERE id = :id")
    suspend fun setPinned(id: String, isPinned: Boolean)

    @Query("UPDATE chats SET pluginId = :pluginId WHERE id = :id")
    suspend fun setPlugin(id: String, pluginId: String?)

    @Query("UPDATE chats SET isVoice = :isVoice WHERE id = :id")
    suspend fun setVoice(id: String, isVoice: Boolean)

    /**
     * Removes only chat rows; this statement does not touch the messages table.
     */
    @Query("DELETE FROM chats WHERE id IN (:ids)")
    suspend fun delete(ids: Collection<String>)

    @Query("DELETE FROM chats")
    suspend fun deleteAll()

    /**
     * A chat whose correlated message count is 0 is removed, for example one created but never
     * given a message.
     */
    @Query("DELETE FROM chats WHERE (SELECT COUNT(*) FROM messages m WHERE m.chatId = chats.id) = 0")
    suspend fun deleteEmptyChats()

    /**
     * Unlike getAllChatsWithPreview, this list also holds chats that have no messages.
     */
    @Query("SELECT * FROM chats ORDER BY isPinned DESC, updatedAt DESC")
    fun getAllChats(): Flow<List<ChatEntity>>

    /**
     * Chats with at least one message, each with its message count and a preview of its newest
     * message.
     */
    @Query(
        """
        SELECT c.id, c.title, c.createdAt, c.updatedAt, c.isPinned, c.pluginId, c.isVoice,
               (SELECT COUNT(*) FROM messages m WHERE m.chatId = c.id) AS messageCount,
               (SELECT CASE
                    WHEN m.content != '' THEN m.content
                    WHEN m.imagePath IS NOT NULL THEN 'Image'
                    WHEN m.documentPath IS NOT NULL THEN 'Document'
                    ELSE ''
                END FROM messages m WHERE m.chatId = c.id ORDER BY m.createdAt DESC LIMIT 1) AS lastMessageContent
        FROM chats c
        WHERE (SELECT COUNT(*) FROM messages m WHERE m.chatId = c.id) > 0
        ORDER BY c.isPinned DESC, c.updatedAt DESC
    """
    )
    /**
     * The preview comes from the newest message by createdAt: its content when that is not empty,
     * else 'Image' if it has an imagePath, else 'Document' if it has a documentPath, else an empty
     * string; a newest message with empty content and an image path previews as 'Image'.
     */
    fun getAllChatsWithPreview(): Flow<List<ChatWithPreview>>

    /**
     * Null when no chat has this id.
     */
    @Query("SELECT * FROM chats WHERE id = :id")
    suspend fun getChat(id: String): ChatEntity?
}
