/*
 * Waits one second, removes the model's entry from the shared state map, then calls the service's
 * checkStopSelf.
 */
package com.veldafen.ai.data.diffusion.service

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class StartDownloadJob4(private val service: ModelDownloadService, private val modelId: String) {
    suspend fun run() {
        delay(1000L)
        ModelDownloadService._downloadStates.update { it - modelId }
        service.checkStopSelf()
    }
}
