/*
 * Serializable role and content string pair; the JSON keys match the property names.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable

@Serializable
internal data class EncryptedNotebookMessageContent(
    val role: String,
    val content: String,
)
