/*
 * Sealed base for encrypted notebook content, serialized by EncryptedNotebookContentSerializer.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable
import app.sync.EncryptedNotebookContentSerializer

@Serializable(EncryptedNotebookContentSerializer::class)
sealed class EncryptedNotebookContent
