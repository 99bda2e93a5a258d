/*
 * Serializable shape of a synced plugin row: id, owning user, encrypted payload, optional string
 * timestamps, and a deletion flag that defaults to false, with snake_case JSON keys.
 */
package app.sync

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.veldafen.ai.data.supabase.SyncedPluginDto")
data class SyncedPluginDto(
    val id: String,
    @kotlinx.serialization.SerialName("user_id")
    val userId: String,
    @kotlinx.serialization.SerialName("encrypted_data")
    val encryptedData: String,
    @kotlinx.serialization.SerialName("created_at")
    val createdAt: String? = null,
    @kotlinx.serialization.SerialName("updated_at")
    val updatedAt: String? = null,
    @kotlinx.serialization.SerialName("is_deleted")
    val isDeleted: Boolean = false
)
