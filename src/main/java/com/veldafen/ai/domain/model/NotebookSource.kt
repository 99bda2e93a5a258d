/*
 * Records one notebook source and its text path; id and addedAt default at construction.
 */
package com.veldafen.ai.domain.model

import java.util.UUID

data class NotebookSource(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val textPath: String,
    val charCount: Int,
    val pageCount: Int? = null,
    val addedAt: Long = System.currentTimeMillis()
)
