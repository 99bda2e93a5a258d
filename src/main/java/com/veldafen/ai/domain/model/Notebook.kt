/*
 * Immutable notebook record grouping its sources, chat messages and notes, with a default for
 * every field.
 */
package com.veldafen.ai.domain.model

import java.util.UUID

/**
 * The two timestamp defaults are separate clock reads, so createdAt and updatedAt may differ
 * slightly.
 */
data class Notebook(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "Untitled Notebook",
    val emoji: String = "📓",
    val description: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val sources: List<NotebookSource> = emptyList(),
    val messages: List<ChatMessage> = emptyList(),
    val notes: List<NotebookNote> = emptyList()
)
