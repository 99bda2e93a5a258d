/*
 * Notebook note where only title and content are required; id and createdAt are generated.
 */
package com.veldafen.ai.domain.model

import java.util.UUID

data class NotebookNote(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val content: String,
    val type: String = "note",
    val createdAt: Long = System.currentTimeMillis()
)
