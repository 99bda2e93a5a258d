/*
 * Sealed base for encrypted message content, serialized by EncryptedMessageContentSerializer.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable
import app.sync.EncryptedMessageContentSerializer

@Serializable(EncryptedMessageContentSerializer::class)
sealed class EncryptedMessageContent
