/*
 * Sealed base for encrypted chat content, serialized by EncryptedChatContentSerializer.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable
import app.sync.EncryptedChatContentSerializer

@Serializable(EncryptedChatContentSerializer::class)
sealed class EncryptedChatContent
