/*
 * Describes one downloadable model file by repository, filename and byte size; mmprojFilename
 * defaults to null.
 */
package com.veldafen.ai.domain.model

data class PredefinedDownloadableModel(
    val id: String,
    val displayName: String,
    val repoId: String,
    val filename: String,
    val fileSizeBytes: Long,
    val mmprojFilename: String? = null,
)
