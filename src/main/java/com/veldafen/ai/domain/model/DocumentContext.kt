package com.veldafen.ai.domain.model

/**
 * A document's display [name] together with its [text] content.
 */
data class DocumentContext(
    val name: String,
    val text: String,
)
