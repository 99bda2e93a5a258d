package app.ui.models

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

/**
 * Row content for the model lists. Variants 0, 2 and 3 draw the row directly; 1 and 4 wrap it in
 * an [AnimatedVisibility] that collapses the row once its id is among the ids being deleted. Use
 * selects the model and opens the chat with a toast; settings, info and delete hand the model to
 * the screen's sheets.
 */
internal fun modelListItem(
    models: List<ModelInfo>,
    viewModel: ModelManagerViewModel,
    viewState: State<ModelManagerScreenState>,
    settingsModel: MutableState<ModelInfo?>,
    infoModel: MutableState<ModelInfo?>,
    modelToDelete: MutableState<ModelInfo?>,
    onNavigateToChat: (String) -> Unit,
    onToast: (String) -> Unit,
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
            val onSelectItem = remember<() -> Unit>(viewModel, localPath, onNavigateToChat, onToast, model) { { SelectModelAction(viewModel, localPath, onNavigateToChat, onToast, model, 0)() } }
            val onDownloadItem = remember(viewModel, model) { { viewModel.downloadModel(model) } }
            val onCancelItem = remember(viewModel, model) { { viewModel.cancelDownload(model) } }
            val onSettingsItem = remember(model) { SelectModelAction2(model, settingsModel, 0) }
            val onInfoItem = remember(model) { SelectModelAction2(model, infoModel, 1) }
            val onDeleteItem = remember(model) { SelectModelAction2(model, modelToDelete, 2) }

            // Variant 0 marks the row active and derives isDownloaded from the model's local path.
            if (variant == 0) {
                ModelCard(
                    model = model,
                    isDownloaded = model.localPath != null,
                    isActive = true,
                    downloadState = downloadState,
                    onUse = onSelectItem,
                    onDownload = onDownloadItem,
                    onCancel = onCancelItem,
                    onSettings = onSettingsItem,
                    onInfo = onInfoItem,
                    onDelete = onDeleteItem
                )
            } else {
                // Variants 2 and 3 always pass isDownloaded false and leave isActive at its default.
                ModelCard(
                    model = model,
                    isDownloaded = false,
                    downloadState = downloadState,
                    onUse = onSelectItem,
                    onDownload = onDownloadItem,
                    onCancel = onCancelItem,
                    onSettings = onSettingsItem,
                    onInfo = onInfoItem,
                    onDelete = onDeleteItem
                )
            }
        }
        else -> {
            // Any variant outside 0, 2 and 3 lands here, not only 1 and 4.
            val isInstalled = model.localPath != null
            // Exit shrinks toward the top over 280 ms while fading out over 200 ms, so the row is
            // invisible before it finishes collapsing.
            AnimatedVisibility(
                visible = !viewState.value.deletingModelIds.contains(model.id),
                exit = shrinkVertically(tween(280, easing = FastOutSlowInEasing), Alignment.Top) +
                    fadeOut(tween(200))
            ) {
                val downloadState = viewState.value.downloadStates[model.id]
                val onSelectItem = remember<() -> Unit>(viewModel, localPath, onNavigateToChat, onToast, model) { { SelectModelAction(viewModel, localPath, onNavigateToChat, onToast, model, 0)() } }
                val onDownloadItem = remember(viewModel, model) { { viewModel.downloadModel(model) } }
                val onCancelItem = remember(viewModel, model) { { viewModel.cancelDownload(model) } }
                val onSettingsItem = remember(model) { SelectModelAction2(model, settingsModel, 0) }
                val onInfoItem = remember(model) { SelectModelAction2(model, infoModel, 1) }
                val onDeleteItem = remember(model) { SelectModelAction2(model, modelToDelete, 2) }

                // Variant 1 always passes isDownloaded false, even for installed models.
                if (variant == 1) {
                    ModelCard(
                        model = model,
                        isDownloaded = false,
                        downloadState = downloadState,
                        onUse = onSelectItem,
                        onDownload = onDownloadItem,
                        onCancel = onCancelItem,
                        onSettings = onSettingsItem,
                        onInfo = onInfoItem,
                        onDelete = onDeleteItem
                    )
                } else {
                    // Every variant other than 1 on this path is marked active, with isDownloaded
                    // taken from the local path.
                    ModelCard(
                        model = model,
                        isDownloaded = isInstalled,
                        isActive = true,
                        downloadState = downloadState,
                        onUse = onSelectItem,
                        onDownload = onDownloadItem,
                        onCancel = onCancelItem,
                        onSettings = onSettingsItem,
                        onInfo = onInfoItem,
                        onDelete = onDeleteItem
                    )
                }
            }
        }
    }
}
