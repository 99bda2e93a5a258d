/*
 * A kotlinx.serialization record of one plugin for backups; @SerialName fixes its serial name,
 * which is also its polymorphic type discriminator.
 */
package app.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.veldafen.ai.presentation.settings.PluginBackupItem")
data class PluginBackupItem(
    val id: String,
    val name: String,
    val description: String,
    val emoji: String,
    val colorHex: String,
    val systemPrompt: String,
    val createdAt: Long,
    val updatedAt: Long
)
