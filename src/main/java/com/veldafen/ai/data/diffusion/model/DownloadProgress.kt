/*
 * Snapshot of a download, pairing a progress fraction with byte counts.
 */
package com.veldafen.ai.data.diffusion.model

data class DownloadProgress(val progress: Float, val downloadedBytes: Long, val totalBytes: Long)
