/*
 * Shows the content of whichever appearance sheet is open by switching on activeSheet. The theme
 * sheet builds its own selectable rows. The bubble, wallpaper and accent sheets hand off to
 * ThemePresetPicker and AccentOptionPicker. Current selections come from uiState, each choice goes
 * to the view model, and the sheet then closes when activeSheet is cleared.
 */
package app.appearance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.pressScale
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.presentation.appearance.AppearanceViewModel

/**
 * Body of whichever appearance sheet is open. Setting activeSheet to null closes the sheet,
 * so every selection writes to the view model first and then clears it.
 */
@Composable
fun ColumnScope.AppearanceSheetContent(
    viewModel: AppearanceViewModel,
    activeSheet: MutableState<AppearanceSheet?>,
    colors: AppUiColors,
    accentColor: Color,
    uiState: State<AppearanceUiState>
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Reading activeSheet.value here makes the body recompose whenever another sheet opens or
        // the sheet closes.
        when (activeSheet.value) {
            AppearanceSheet.THEME -> {
                // The mode is read once, so every row compares against the same value. With DARK
                // stored, only the DARK row gets the surface2 fill, the accent label and the check
                // icon.
                val latestMode = uiState.value.appThemeMode
                // Pairs keep each enum value beside its localized label, and list order is screen
                // order: SYSTEM, DARK, LIGHT.
                val options = listOf(
                    AppThemeMode.SYSTEM to stringResource(R.string.theme_mode_auto),
                    AppThemeMode.DARK to stringResource(R.string.theme_mode_dark),
                    AppThemeMode.LIGHT to stringResource(R.string.theme_mode_light)
                )
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    options.forEach { (mode, label) ->
                        val isSelected = latestMode == mode
                        // Each row remembers its own interaction source. pressScale and clickable
                        // share it, so the press animation follows the same touches that make the
                        // selection.
                        val interactionSource = remember { MutableInteractionSource() }
                        // Clip comes before background so the selected fill takes the 14dp rounded
                        // shape. Padding comes last, so it insets only the label and icon and
                        // leaves the whole row tappable.
                        Row(
                            modifier = Modifier.fillMaxWidth().height(48.dp)
                                .pressScale(0.98f, interactionSource)
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (isSelected) colors.surface2 else Color.Transparent)
                                .clickable(interactionSource = interactionSource, indication = null) { viewModel.setAppThemeMode(mode); activeSheet.value = null }
                                .padding(horizontal = 14.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(text = label, color = if (isSelected) colors.accent else colors.text, fontSize = 15.5.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium)
                            // Only the selected row gets the check icon, and SpaceBetween pushes
                            // it to the trailing edge.
                            if (isSelected) {
                                Icon(painter = painterResource(R.drawable.ic_lucide_check), null, tint = colors.accent, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
            AppearanceSheet.USER_BUBBLE -> {
                // A null userBubbleId falls back to the id "default", so the picker always gets a
                // non-null id to match against.
                ThemePresetPicker(presets = primaryPresets, selectedId = uiState.value.userBubbleId ?: "default", onSelect = { preset -> viewModel.setUserBubbleId(preset.id); activeSheet.value = null })
            }
            AppearanceSheet.WALLPAPER -> {
                // This uses the same pattern with a "monochrome" fallback, but the wallpaper sheet
                // lists monochromePresets rather than primaryPresets.
                ThemePresetPicker(presets = monochromePresets, selectedId = uiState.value.chatWallpaperId ?: "monochrome", onSelect = { preset -> viewModel.setChatWallpaperId(preset.id); activeSheet.value = null })
            }
            AppearanceSheet.ACCENT -> {
                // Selection compares against the accentColor parameter, not uiState. An option
                // with a null color leaves the accent unchanged, but the sheet still closes.
                AccentOptionPicker(options = accentOptions, selected = accentColor, onSelect = { option -> option.color?.let(viewModel::setAccentColor); activeSheet.value = null })
            }
            // With no sheet open, only an empty column is drawn.
            null -> {}
            else -> {}
        }
    }
}
