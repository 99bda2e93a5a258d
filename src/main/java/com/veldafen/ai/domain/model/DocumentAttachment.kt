/*
 * Describes an attachment by its extracted-text path, character count, optional page count and
 * truncation flag.
 */
package com.veldafen.ai.domain.model

data class DocumentAttachment(
    val name: String,
    val textPath: String,
    val charCount: Int,
    val pageCount: Int? = null,
    val wasTruncatedOnExtract: Boolean = false,
)
