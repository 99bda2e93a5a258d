/*
 * Draws one model's summary card together with its GGUF variants, and the card is expanded when
 * this section is selected.
 */
package app.ui.models

import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary

internal class GgufVariantsSection(
    private val summary: HuggingFaceModelSummary,
    private val isLoading: Boolean,
    private val isSelected: Boolean,
    private val variants: List<HuggingFaceGgufVariant>,
    private val downloadStates: LinkedHashMap<String, DownloadState>,
    private val onDownload: () -> Unit,
    private val onVariantSelected: (HuggingFaceGgufVariant) -> Unit,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // The callbacks are renamed on the way in: the no-argument onDownload becomes the card's
        // onToggle, and onVariantSelected becomes the card's onDownload, which receives the chosen
        // variant.
        ModelSummaryCard(
            summary = summary,
            isLoading = isLoading,
            expanded = isSelected,
            variants = variants,
            downloadStates = downloadStates,
            onToggle = onDownload,
            onDownload = onVariantSelected,
        )
    }

}
