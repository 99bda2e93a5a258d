package app.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire format for one encrypted chat message. */
@Serializable
data class SyncedMessageDto(
    val id: String,
    @SerialName("chat_id") val chatId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("encrypted_data") val encryptedData: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("is_deleted") val isDeleted: Boolean = false,
)
