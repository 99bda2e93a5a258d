/*
 * An immutable snapshot of a Hugging Face search: query, results, next page link, loading flags
 * and error.
 */
package app.ui.models

import com.veldafen.ai.domain.model.HuggingFaceModelSummary

data class HuggingFaceBrowserUiState(
    val query: String,
    val models: List<HuggingFaceModelSummary>,
    val nextPageUrl: String?,
    val isLoading: Boolean,
    val isLoadingMore: Boolean,
    val error: String?
)
