package com.veldafen.ai.domain.rag

/**
 * Context retrieved for a question: the prompt [text], its estimated [tokenCount], how many of the
 * [totalChunks] chunks it holds, and whether an excerpt was cut to fit the budget.
 */
data class RagContext(
    val text: String,
    val tokenCount: Int,
    val chunkCount: Int,
    val totalChunks: Int,
    val truncated: Boolean,
)
