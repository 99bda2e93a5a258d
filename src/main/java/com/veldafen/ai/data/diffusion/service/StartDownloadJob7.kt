/*
 * Keeps the model's state visible for three seconds, then removes its entry and calls the
 * service's checkStopSelf.
 */
package com.veldafen.ai.data.diffusion.service

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal class StartDownloadJob7(private val service: ModelDownloadService, private val modelId: String) {
    suspend fun run() {
        delay(3000L)
        ModelDownloadService._downloadStates.update { it - modelId }
        service.checkStopSelf()
    }
}
