/*
 * Two suspend extensions that wait for an optional delay and then act. One starts a sync unless a
 * reply or an image is being generated. The other runs a Hugging Face model search and writes
 * loading flags, results or an error into the UI state.
 */
package app.chat.ui

import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun ChatViewModel.syncAfterDelay(
    delayMs: Long,
    force: Boolean,
) {
    if (delayMs > 0L) {
        delay(delayMs)
    }
    // Skip the sync while a reply or an image is being generated.
    if (_uiState?.value?.isGenerating == true || _isGeneratingImage?.value == true) {
        return
    }
    // runCatching catches every Throwable, cancellation included, so a failed sync never reaches
    // the caller.
    runCatching {
        syncRepository.triggerSync(force)
    }
}

suspend fun ModelManagerViewModel.searchHuggingFace(
    delayMs: Long,
    pageUrl: String?,
    force: Boolean,
) {
    if (delayMs > 0L) {
        delay(delayMs)
    }
    val query = _uiState.value.huggingFaceQuery
    _uiState.update {
        // force sets the main loading flag for a fresh search, otherwise the load-more flag, and
        // clears any earlier error.
        it.copy(
            isHuggingFaceLoading = force,
            isHuggingFaceLoadingMore = !force,
            huggingFaceError = null,
        )
    }
    try {
        val page = repository.searchHuggingFaceModels(
            query,
            pageUrl,
        )
        _uiState.update { state ->
            state.copy(
                huggingFaceModels = if (force) {
                    // A fresh search replaces the list; loading more appends and drops repeats by
                    // repoId, keeping the first, so [a, b] plus [b, c] gives [a, b, c].
                    page.models
                } else {
                    (state.huggingFaceModels + page.models)
                        .distinctBy { it.repoId }
                },
                huggingFaceNextPageUrl = page.nextPageUrl,
                isHuggingFaceLoading = false,
                isHuggingFaceLoadingMore = false,
            )
        }
    } catch (cancelled: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of becoming an error message.
        throw cancelled
    } catch (error: Exception) {
        _uiState.update {
            it.copy(
                isHuggingFaceLoading = false,
                isHuggingFaceLoadingMore = false,
                huggingFaceError = error.message
                    ?: "Could not load Hugging Face models.",
            )
        }
    }
}
