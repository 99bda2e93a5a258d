/*
 * Serializable backup record of a plugin; plugin_id, instructions and updated_at are required when
 * decoding, and category defaults to "draft".
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

@Serializable
data class PluginBackupItem(
    val plugin_id: String,
    val name: String? = null,
    val summary: String? = null,
    val instructions: String,
    val category: String = "draft",
    val metadata: String? = null,
    val updated_at: Long,
    val deleted: Boolean = false
)
