/*
 * Holds one model row's inputs: the model, its installed and loading flags, an optional download
 * state, five action callbacks and a modifier. When invoked inside composition, it passes all of
 * them unchanged, in constructor order, to ModelCards.modelItem.
 */
package app.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo

internal class ModelInfoItem(
    private val modelInfo: ModelInfo,
    private val isInstalled: Boolean,
    private val isLoading: Boolean,
    private val downloadState: DownloadState?,
    private val onSelect: () -> Unit,
    private val onDownload: () -> Unit,
    private val onCancel: () -> Unit,
    private val onDelete: () -> Unit,
    private val onOpen: () -> Unit,
    private val modifier: Modifier
) {
    @Composable
    operator fun invoke() {
        // Argument order must match modelItem's parameters, since the five callbacks share one
        // type and a swap would still compile.
        ModelCards.modelItem(
            modelInfo,
            isInstalled,
            isLoading,
            downloadState,
            onSelect,
            onDownload,
            onCancel,
            onDelete,
            onOpen,
            modifier
        )
    }
}
