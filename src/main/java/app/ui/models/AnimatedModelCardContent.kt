/*
 * Builds one image-model card inside an animated visibility scope by passing modelCard the item
 * state and callback objects for use, details toggling, download and extraction. The kind only
 * selects which tag numbers those callback objects receive, and neither variant passes a delete
 * action.
 */
package app.ui.models

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class AnimatedModelCardContent(private val kind: Int, private val itemState: ImageModelItemState, private val onSelect: () -> Unit, private val onPresetChange: (DiffusionModelPreset) -> Unit, private val viewModel: ModelManagerViewModel, private val downloadingState: MutableState<ModelInfo?>, private val extractingState: MutableState<ModelInfo?>) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // Kind 0 gives tags 1, 1, 2 and 3 to the use, details, download and extract actions. Any
        // other kind gives 3, 3, 6 and 7.
        if (kind == 0) {
            // Each remember call keeps one callback instance across recompositions until its keys
            // change. The download and extract actions are keyed only on itemState, so a new item
            // state rebuilds them, but a different downloadingState or extractingState holder
            // alone does not.
            modelCard(itemState = itemState, useAction = remember(onSelect, onPresetChange, itemState) { ModelUseAction(onSelect, onPresetChange, itemState, 1) }, detailsToggleAction = remember(viewModel, itemState) { DetailsToggleAction(viewModel, itemState, 1) }, downloadAction = remember(itemState) { DownloadAction(itemState, downloadingState, 2) }, extractAction = remember(itemState) { DownloadAction(itemState, extractingState, 3) }, deleteAction = null)
        } else {
            modelCard(itemState = itemState, useAction = remember(onSelect, onPresetChange, itemState) { ModelUseAction(onSelect, onPresetChange, itemState, 3) }, detailsToggleAction = remember(viewModel, itemState) { DetailsToggleAction(viewModel, itemState, 3) }, downloadAction = remember(itemState) { DownloadAction(itemState, downloadingState, 6) }, extractAction = remember(itemState) { DownloadAction(itemState, extractingState, 7) }, deleteAction = null)
        }
    }
}
