package app.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── DTO Supabase ──────────────────────────────────────────────────────────────
@Serializable(with = SyncedNotebookSourceDtoSerializer::class)
data class SyncedNotebookSourceDto(
    val id: String,
    @SerialName("notebook_id") val notebookId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("encrypted_data") val encryptedData: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("is_deleted") val isDeleted: Boolean = false
)
