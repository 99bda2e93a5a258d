/*
 * Serializable backup record of a notebook source; source_id, content and updated_at are required
 * when decoding.
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

@Serializable
data class NotebookSourceBackupItem(
    val source_id: String,
    val notebook_id: String? = null,
    val name: String? = null,
    val content: String,
    val updated_at: Long,
    val deleted: Boolean = false
)
