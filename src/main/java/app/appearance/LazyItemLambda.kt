package app.appearance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.components.groupedItemShape
import com.veldafen.ai.R

class LazyItemLambda(
    private val dualColors: Pair<Color, Color>,
    private val selection: MutableState<Any?>,
    private val kind: Int,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        when (kind) {
            0 -> {
                val label = stringResource(R.string.appearance_bubble_label)
                val shape = groupedItemShape(1, 4, 22.dp)
                // Click action cached in the composition slot table
                // The action is built only on the first pass; later passes reuse it, so it keeps
                // the selection state seen first.
                val rowClick = remember { { selection.value = AppearanceSheet.USER_BUBBLE } }
                SettingsRow(
                    R.drawable.ic_lucide_message_circle, label, null, null, dualColors, shape, rowClick,
                )
            }
            else -> {
                val wallpaper = "Wallpaper"
                val shape = groupedItemShape(2, 4, 22.dp)
                // Click action cached in the composition slot table
                val rowClick = remember { { selection.value = AppearanceSheet.WALLPAPER } }
                SettingsRow(
                    R.drawable.ic_lucide_image, wallpaper, null, null, dualColors, shape, rowClick,
                )
            }
        }
    }
}
