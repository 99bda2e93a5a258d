/*
 * Builds the callbacks for one image-model row and draws the row as a diffusion model card. Each
 * callback is remembered against the values it captures, so recomposition reuses the same lambda
 * until those values change.
 */
package app.ui.models

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.remember

/**
 * Renders one lazy-list row. Info and delete clicks store this row's item in shared state
 * holders (the info sheet, the delete confirmation) instead of calling back directly.
 */
internal class ModelItemContent2(
    private val items: List<ImageModelItemState>,
    private val onSelect: () -> Unit,
    private val onVariantClick: (ImageModelItemState) -> Unit,
    private val viewModel: com.veldafen.ai.presentation.model.ModelManagerViewModel,
    private val infoItem: androidx.compose.runtime.MutableState<ImageModelItemState?>,
    private val itemToDelete: androidx.compose.runtime.MutableState<ImageModelItemState?>,
    private val mode: Int,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This throws if index is outside items.
        val item = items.get(index)
        // The item is reported to onVariantClick first, and then onSelect runs without arguments.
        val onItemSelect = remember(onSelect, onVariantClick, item) {
                { onVariantClick(item); onSelect() }
            }
        // Download goes straight to the view model with this item's preset, not through a
        // passed-in callback.
        val onDownloadModel = remember(viewModel, item) {
                { viewModel.downloadImageModel(item.preset) }
            }
        // Keyed only on item, this lambda writes whichever item it captured into the shared info
        // holder.
        val onInfo = remember(item) {
                { infoItem.value = item }
            }
        val onDelete = remember(item) {
                { itemToDelete.value = item }
            }
        when (mode) {
            0 -> DiffusionModelCard(
                item = item,
                onUse = onItemSelect,
                onDownload = onDownloadModel,
                onInfo = onInfo,
                onDelete = onDelete,
            )
            else -> DiffusionModelCard(
                item = item,
                onUse = onItemSelect,
                onDownload = onDownloadModel,
                onInfo = onInfo,
                onDelete = onDelete,
            )
        }
    }

}
