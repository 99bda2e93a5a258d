/*
 * Serializable snapshot of a plugin's fields, with creation and update times kept as Long values.
 */
package app.settings

import kotlinx.serialization.Serializable

@Serializable
internal data class PluginBackupItem(
    val id: String,
    val name: String,
    val description: String,
    val emoji: String,
    val colorHex: String,
    val systemPrompt: String,
    val createdAt: Long,
    val updatedAt: Long
)
