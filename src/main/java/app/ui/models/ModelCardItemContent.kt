/*
 * Draws the image-model card at one index of a lazy list and animates it out while that model is
 * being deleted. Reading uiState.value here makes the item recompose when the set of deleting ids
 * changes, which flips visibility and runs the exit animation. Use clicks go to onClick with the
 * item, while info and delete clicks only write the item into the caller's shared state holders.
 */
package app.ui.models

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class ModelCardItemContent(
    private val items: List<ImageModelItemState>,
    private val uiState: State<ModelManagerScreenState>,
    private val onDownload: () -> Unit,
    private val onClick: (ImageModelItemState) -> Unit,
    private val viewModel: com.veldafen.ai.presentation.model.ModelManagerViewModel,
    private val infoItem: MutableState<ImageModelItemState?>,
    private val itemToDelete: MutableState<ImageModelItemState?>,
    private val mode: Int,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This throws if index is outside items, so the lazy list's item count must match
        // items.size.
        val item = items.get(index)
        // The card collapses away while its model is being deleted.
        val visible = !uiState.value.deletingModelIds.contains(item.preset.id)
        // The collapse shrinks toward the top over 280 ms, while the fade lasts 200 ms, so the
        // card is already invisible for the last 80 ms of the shrink.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier,
            enter = fadeIn() + expandVertically(),
            exit = shrinkVertically(
                animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
                shrinkTowards = Alignment.Top,
            ) + fadeOut(animationSpec = tween(durationMillis = 200)),
        ) {
            DiffusionModelCard(
                item = item,
                onUse = { onClick(item) },
                onDownload = { onDownload() },
                onInfo = { infoItem.value = item },
                onDelete = { itemToDelete.value = item },
            )
        }
    }

}
