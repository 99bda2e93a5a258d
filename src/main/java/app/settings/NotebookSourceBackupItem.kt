package app.settings

import kotlinx.serialization.Serializable

/**
 * A compact snapshot of a notebook source.
 */
@Serializable
data class NotebookSourceBackupItem(
    val id: String,
    val name: String,
    val charCount: Int,
    val pageCount: Int? = null,
    val addedAt: Long
)
