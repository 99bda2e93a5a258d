/*
 * Serializable role and content pair; both fields are required on decode.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable

@Serializable
internal data class EncryptedSavedMessageContent(
     val role: String,
     val content: String
)
