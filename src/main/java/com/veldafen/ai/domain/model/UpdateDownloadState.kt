/*
 * Stages of an update download: progress, verification, ready to install with its file, or error.
 */
package com.veldafen.ai.domain.model

import java.io.File

sealed interface UpdateDownloadState {
    data object Idle : UpdateDownloadState
    /**
     * progress is stored apart from the byte counts, so nothing here derives it from them.
     */
    data class Downloading(
        val bytesDownloaded: Long,
        val totalBytes: Long,
        val progress: Float,
    ) : UpdateDownloadState
    data object Verifying : UpdateDownloadState
    data class ReadyToInstall(val apkFile: java.io.File, val info: AppUpdateInfo) : UpdateDownloadState
    data class Error(val message: String) : UpdateDownloadState
}
