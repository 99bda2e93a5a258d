/*
 * Serializable root of a backup: export time, format version and chats.
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

@Serializable
data class ChatBackupExport(
    val exportDate: Long,
    val version: Int,
    val chats: List<ChatBackupItem>
)
