/*
 * Represents a download as one of four states (idle, in progress, completed or failed), each
 * carrying only the data that state needs.
 */
package com.veldafen.ai.domain.model

sealed class DownloadState {
    data object Idle : DownloadState()
    data class InProgress(val progress: Float) : DownloadState()
    data class Completed(val localPath: String) : DownloadState()
    data class Failed(val message: String) : DownloadState()
}
