/*
 * Carries one chat row: ids, encrypted payload, optional timestamps and a deletion flag.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable(with = SyncedChatDtoSerializer::class)
data class SyncedChatDto(
    val id: String,
    val userId: String,
    val encryptedData: String,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val isDeleted: Boolean = false
)
