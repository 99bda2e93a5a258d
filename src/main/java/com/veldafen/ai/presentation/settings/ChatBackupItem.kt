/*
 * One serializable chat in a backup: its metadata and message items.
 */
package com.veldafen.ai.presentation.settings

import app.settings.MessageBackupItem
import kotlinx.serialization.Serializable

@Serializable
data class ChatBackupItem(
    val id: String,
    val title: String,
    val createdAt: Long,
    val model: String,
    val messages: List<MessageBackupItem>
)
