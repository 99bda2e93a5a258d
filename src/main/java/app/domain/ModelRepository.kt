package app.domain

import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceSearchPage
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.ModelMetadata
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Only downloadStates, downloadModel and getDownloadableModels do not suspend.
 */
interface ModelRepository {
    val downloadStates: StateFlow<Map<String, DownloadState>>

    suspend fun deleteModel(modelInfo: ModelInfo)

    fun downloadModel(modelInfo: ModelInfo): Flow<DownloadState>

    /** Stops the model's running download (its card's and its notification's Cancel). */
    fun cancelDownload(modelId: String)

    suspend fun getHuggingFaceGgufVariants(repoId: String): List<HuggingFaceGgufVariant>

    fun getDownloadableModels(): List<ModelInfo>

    suspend fun getLocalModels(): List<ModelInfo>

    /** The next [getLocalModels] scans the models folder again. */
    suspend fun invalidateLocalModelsCache()

    /** The chat model chosen last (its local path or cloud id), or null when none was chosen. */
    fun getSelectedModelPath(): String?

    suspend fun getModelMetadata(modelInfo: ModelInfo): ModelMetadata?

    suspend fun importLocalModel(path: String): ModelInfo?

    suspend fun searchHuggingFaceModels(query: String, filter: String?): HuggingFaceSearchPage
}
