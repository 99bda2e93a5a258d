package app.ui.models

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

/**
 * Row content for the model lists. Variants 0, 2 and 3 draw the row directly; 1 and 4 wrap it in
 * an [AnimatedVisibility] that collapses the row once its id is in the hidden set.
 */
internal fun ColumnScope.modelListItem(
    models: List<ModelInfo>,
    viewModel: ModelManagerViewModel,
    viewState: MutableState<ModelManagerScreenState>,
    selected: MutableState<String?>,
    downloadProgress: MutableState<Map<String, DownloadState>>,
    expanded: MutableState<Boolean>,
    onSelect: (ModelInfo) -> Unit,
    onAction: (ModelInfo) -> Unit,
    variant: Int
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val model = models[index]
    // Models without a local file fall back to their id.
    val localPath = model.localPath ?: model.id

    when (variant) {
        // Variants 2 and 3 share this path with 0; only variant 0 differs, in the flags it passes.
        0, 2, 3 -> {
            // Null when no download state is recorded for this id; it is passed on as is.
            val downloadState = viewState.value.downloadStates[model.id]
            // Each callback is rebuilt only when one of its keys changes; otherwise the instance
            // from the earlier composition is reused.
            val onSelectItem = remember(viewModel, localPath, onSelect, onAction, model) { { onSelect(model) } }
            val onActionItem = remember(viewModel, model) { { onAction(model) } }
            val onDeleteItem = remember(viewModel, model) { { viewModel.deleteModel(model.id) } }
            // Writes a new map with the same entries back into the state.
            val onStatusItem = remember(model) { { downloadProgress.value = downloadProgress.value.toMap() } }
            val onExpandItem = remember(model) { { expanded.value = !expanded.value } }

            // Variant 0 marks the row selected and derives hasLocal from the model's local path.
            if (variant == 0) {
                ModelScreens.modelItem(
                    info = model,
                    hasLocal = model.localPath != null,
                    selected = true,
                    state = downloadState,
                    onSelect = onSelectItem,
                    onAction = onActionItem,
                    onDelete = onDeleteItem,
                    onStatus = onStatusItem,
                    onExpand = onExpandItem
                )
            } else {
                // Variants 2 and 3 always pass hasLocal false and leave selected at its default.
                ModelScreens.modelItem(
                    info = model,
                    hasLocal = false,
                    state = downloadState,
                    onSelect = onSelectItem,
                    onAction = onActionItem,
                    onDelete = onDeleteItem,
                    onStatus = onStatusItem,
                    onExpand = onExpandItem
                )
            }
        }
        else -> {
            // Any variant outside 0, 2 and 3 lands here, not only 1 and 4.
            val isInstalled = model.localPath != null
            // Exit shrinks toward the top over 280 ms while fading out over 200 ms, so the row is
            // invisible before it finishes collapsing.
            AnimatedVisibility(
                visible = !viewState.value.hiddenModelIds.contains(model.id),
                exit = shrinkVertically(tween(280, easing = FastOutSlowInEasing), Alignment.Top) +
                    fadeOut(tween(200))
            ) {
                val downloadState = viewState.value.downloadStates[model.id]
                val onSelectItem = remember(viewModel, localPath, onSelect, onAction, model) { { onSelect(model) } }
                val onActionItem = remember(viewModel, model) { { onAction(model) } }
                val onDeleteItem = remember(viewModel, model) { { viewModel.deleteModel(model.id) } }
                val onStatusItem = remember(model) { { downloadProgress.value = downloadProgress.value.toMap() } }
                val onExpandItem = remember(model) { { expanded.value = !expanded.value } }

                // Variant 1 always passes hasLocal false, even for installed models.
                if (variant == 1) {
                    ModelScreens.modelItem(
                        info = model,
                        hasLocal = false,
                        state = downloadState,
                        onSelect = onSelectItem,
                        onAction = onActionItem,
                        onDelete = onDeleteItem,
                        onStatus = onStatusItem,
                        onExpand = onExpandItem
                    )
                } else {
                    // Every variant other than 1 on this path is marked selected, with hasLocal
                    // taken from the local path.
                    ModelScreens.modelItem(
                        info = model,
                        hasLocal = isInstalled,
                        selected = true,
                        state = downloadState,
                        onSelect = onSelectItem,
                        onAction = onActionItem,
                        onDelete = onDeleteItem,
                        onStatus = onStatusItem,
                        onExpand = onExpandItem
                    )
                }
            }
        }
    }
}
