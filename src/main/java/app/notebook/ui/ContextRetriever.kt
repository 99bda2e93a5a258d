/*
 * Builds RAG context from all given sources for one query, with a token budget that depends on
 * whether the model id marks a cloud model and, otherwise, on mode.
 */
package app.notebook.ui

import com.veldafen.ai.domain.rag.RagContext
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel

internal class ContextRetriever(val viewModel: NotebookDetailViewModel,  val sources: List<Pair<String, String>>,  val query: String,  val modelId: String,  val mode: Int) {
    suspend fun retrieve(): RagContext {
        // Cloud models get a larger context budget than on-device ones
        val ragK = if (modelId.startsWith("cloud:")) 8000 else when (mode) {
            // Mode 0 allows 2000 tokens; any other mode gets 1800.
            0 -> 2000
            else -> 1800
        }
        return viewModel.mobileRagEngine.retrieveMultiDocumentContext(sources, query, ragK)
    }

}
