/*
 * Mode 0 shows ScreenContainer with the given modifier. Any other mode leaves only an empty Spacer
 * sized by that modifier.
 */
package app.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SettingsSectionComposable(
    modifier: Modifier,
    mode: Int
) {
    when (mode) {
        0 -> {
            ScreenContainer(modifier)
        }
        else -> {
            Spacer(modifier)
        }
    }
}
