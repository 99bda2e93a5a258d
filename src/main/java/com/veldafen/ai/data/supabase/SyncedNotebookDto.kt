/*
 * Serializable notebook row; every field except encryptedContent is required on decode, SerialName
 * maps the multiword properties to snake_case keys, and updatedAt is kept as a raw string.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncedNotebookDto(
    val id: String,
    val title: String,
    val description: String,
    @SerialName("system_prompt") val systemPrompt: String,
    val emoji: String,
    @SerialName("is_pinned") val isPinned: Boolean,
    val color: String,
    @SerialName("language_code") val languageCode: String,
    @SerialName("allow_external_augmentation") val allowExternalAugmentation: Boolean,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("encrypted_content") val encryptedContent: String? = null,
)
