/*
 * Holds a synced saved-message row whose message content travels only in the encryptedData string;
 * isDeleted marks deletion and defaults to false.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable(with = SyncedSavedMessageSerializer::class)
data class SyncedSavedMessageDto @JvmOverloads constructor(
   val id: String,
   val userId: String,
   val encryptedData: String,
   val savedAt: String? = null,
   val updatedAt: String? = null,
   val isDeleted: Boolean = false
) {
}
