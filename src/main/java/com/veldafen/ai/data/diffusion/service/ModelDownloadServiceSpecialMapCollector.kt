/*
 * Reduces each emitted map of per-model states to a single DownloadState for one downstream
 * collector.
 */
package com.veldafen.ai.data.diffusion.service

import com.veldafen.ai.data.diffusion.service.ModelDownloadService.DownloadState
import kotlinx.coroutines.flow.FlowCollector

class ModelDownloadServiceSpecialMapCollector<T>(private val downstream: FlowCollector<DownloadState>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Upstream values must be Map<String, DownloadState> for this cast to succeed; an empty
        // map yields Idle.
        val map = value as Map<String, DownloadState>
        // Prefer an active download or extraction, then any state, then Idle
        val mapped = map.values.firstOrNull { it is DownloadState.Downloading || it is DownloadState.Extracting } 
            ?: map.values.firstOrNull() 
            ?: DownloadState.Idle
        downstream.emit(mapped)
    }
}
