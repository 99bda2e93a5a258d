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

class AccentRowLambda(
    private val colorValue: Color,
    private val selectedAccent: MutableState<Any?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val label = stringResource(R.string.appearance_accent_label)
        val rowShape = groupedItemShape(3, 4, 22.dp)
        // Click action cached in the composition slot table
        // Built once and reused, so it keeps pointing at the first selectedAccent state it
        // saw.
        val rowClick = remember { { selectedAccent.value = AppearanceSheet.ACCENT } }
        // Passes the accent colour and no onClick, unlike the bubble and wallpaper rows.
        SettingsRow(
            R.drawable.ic_lucide_palette, label, null, colorValue, null, rowShape, rowClick,
        )
    }
}
