/*
 * Applies one batch of sync changes to the local chat and message stores. It deletes chats along
 * with their messages, deletes messages by id, and upserts chats. It then inserts incoming
 * messages only for chats that remain. The order matters: deletes and upserts run before the chat
 * list is read, so the surviving set reflects them.
 */
package app.sync

import com.veldafen.ai.data.local.ChatEntity
import com.veldafen.ai.data.local.MessageEntity
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import kotlinx.coroutines.flow.first

class ChatSyncBlock(
    private val chatIdsToDelete: Set<String>,
    private val repository: SyncRepositoryImpl,
    private val messageIdsToDelete: List<String>,
    private val chatsToUpsert: List<ChatEntity>,
    private val messagesToUpsert: List<MessageEntity>
) {
    public suspend fun invoke() {
        // Each deleted chat also loses its messages, with one deleteByChatId call per id.
        if (!chatIdsToDelete.isEmpty()) {
            repository.chatDao.delete(chatIdsToDelete)
            for (chatId in chatIdsToDelete) {
                repository.messageDao.deleteByChatId(chatId)
            }
        }

        if (!messageIdsToDelete.isEmpty()) {
            repository.messageDao.deleteByIds(messageIdsToDelete)
        }

        if (!chatsToUpsert.isEmpty()) {
            repository.chatDao.upsertAll(chatsToUpsert)
        }

        // Takes the chat list's current first emission, read after the deletes and upsert above.
        val existingChats = repository.chatDao.getAllChats().first()
        val existingChatIds = existingChats.map { it.id }.toSet()

        // Chats that remain after this sync: stored or upserted, minus the deleted ones
        val chatIds = (existingChatIds + chatsToUpsert.map { it.id }.toSet()) - chatIdsToDelete

        // Stored copies are queried only when there are incoming messages, so empty input skips
        // the lookup.
        val existingMessagesMap: Map<String, MessageEntity> = if (messagesToUpsert.isEmpty()) {
            emptyMap()
        } else {
            repository.messageDao.getMessagesByIds(messagesToUpsert.map { it.id }).associateBy { it.id }
        }

        // An incoming message whose chatId is not in chatIds is dropped, for example one belonging
        // to a chat deleted in this same batch.
        val messagesMerged = messagesToUpsert
            .filter { chatIds.contains(it.chatId) }
            .map { message ->
                val existing = existingMessagesMap[message.id]
                // A stored non-null path wins. The incoming value is used only where the stored
                // one is null.
                if (existing != null) {
                    // Keep the locally stored attachment paths
                    message.copy(
                        imagePath = existing.imagePath ?: message.imagePath,
                        documentPath = existing.documentPath ?: message.documentPath,
                        documentName = existing.documentName ?: message.documentName
                    )
                } else {
                    message
                }
            }

        if (!messagesMerged.isEmpty()) {
            repository.messageDao.insertAll(messagesMerged)
        }
    }


}
