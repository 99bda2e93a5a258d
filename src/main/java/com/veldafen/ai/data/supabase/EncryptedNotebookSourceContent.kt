/*
 * Serializable pair of uri and snippet strings; both are required when decoding.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable

@Serializable
internal data class EncryptedNotebookSourceContent(
    val uri: String,
    val snippet: String,
)
