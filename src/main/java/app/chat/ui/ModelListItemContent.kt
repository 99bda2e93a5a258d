package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.veldafen.ai.domain.model.ModelInfo
import models.ModelListItem

/**
 * Row content for a lazy list of models; [variant] picks which selection action a
 * click on the row runs.
 */
fun modelListItemContent(
    models: List<ModelInfo>,
    selectedModelId: String?,
    onSelect: (ModelInfo) -> Unit,
    onDismiss: () -> Unit,
    variant: Int,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val info = models[index]
    val path = info.localPath ?: info.id
    // A model is selected when either its local file path or its id matches.
    val isSelected = path == selectedModelId || info.id == selectedModelId
    val onClick = remember(onSelect, info, onDismiss) {
        // Only variant 0 uses mode 0; every other value, including negatives, uses mode 1. variant
        // is not a remember key.
        when (variant) {
            0 -> ModelSelectAction(onSelect, info, onDismiss, 0)
            else -> ModelSelectAction(onSelect, info, onDismiss, 1)
        }
    }
    ModelListItem(info, isSelected, onClick)
}
