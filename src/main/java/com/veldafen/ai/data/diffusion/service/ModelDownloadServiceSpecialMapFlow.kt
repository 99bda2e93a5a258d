/*
 * Wraps a flow of per-model state maps so that every upstream emission reaches the collector as
 * one DownloadState chosen by ModelDownloadServiceSpecialMapCollector.
 */
package com.veldafen.ai.data.diffusion.service

import com.veldafen.ai.data.diffusion.service.ModelDownloadService.DownloadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModelDownloadServiceSpecialMapFlow(private val upstream: Flow<Map<String, DownloadState>>) : Flow<DownloadState> {
    override suspend fun collect(collector: FlowCollector<DownloadState>) {
        upstream.collect(ModelDownloadServiceSpecialMapCollector<Map<String, DownloadState>>(collector))
    }
}
