/*
 * Serializable wire shape of one encrypted notebook row with snake_case keys, where missing
 * timestamps default to null and isDeleted to false.
 */
package app.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.veldafen.ai.data.supabase.SyncedNotebookDto")
data class SyncedNotebookDto(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("encrypted_data") val encryptedData: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("is_deleted") val isDeleted: Boolean = false,
)
