/*
 * Asks the view model's repository to refresh all models, discarding any failure.
 */
package com.veldafen.ai.presentation.image

class RefreshModelsRoutine(private val model: ImageGeneratorViewModel) {
    suspend fun run() {
        runCatching { model.modelRepository.refreshAllModels() }
    }
}
