package com.veldafen.ai.domain.model

/**
 * A model result returned by a Hugging Face model search.
 */
data class HuggingFaceModelSummary(
    val repoId: String,
    val author: String,
    val name: String,
    val downloads: Long,
    val likes: Long,
    val lastModified: String?,
    val pipelineTag: String?,
    val gated: Boolean,
    val ggufFileCount: Int
)
