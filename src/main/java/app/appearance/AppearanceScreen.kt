/*
 * Builds the appearance settings screen in Compose: a header with a back button, a lazy list of
 * rows showing the current theme mode, accent color, wallpaper and user bubble, a switch for
 * generation stats, and a bottom sheet that a row tap opens. Data comes from AppearanceViewModel's
 * state flow, collected once at the top of AppearanceScreen. Which sheet is open lives in a
 * remembered local state that the rows set and the sheet's dismiss clears. Both State holders are
 * handed to AppearanceSheetContent. The preset lists map stored ids to color pairs, and the row
 * and picker composables draw these as tappable circles.
 */
package app.appearance

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.AppIconButton
import app.ui.components.AppBottomSheet
import app.ui.components.IconButtonShape
import app.theme.appColors
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.presentation.appearance.AppearanceViewModel

/**
 * Bubble presets, each pairing an id with a light color, a dark color and a name resource.
 * AppearanceScreen matches the stored bubble id against these ids. It falls back to "default" when
 * the id is null, and to the first entry when no id matches.
 */
val primaryPresets = listOf(
    DualWallpaperSwatch("default",    Color(0xFFE9E9EE), Color(0xFF2C2C2E), R.string.color_default),
    DualWallpaperSwatch("blue",       Color(0xFFDCE8F8), Color(0xFF203656), R.string.color_blue),
    DualWallpaperSwatch("green",      Color(0xFFDFECE5), Color(0xFF1B382B), R.string.color_green),
    DualWallpaperSwatch("amber",      Color(0xFFF7ECE1), Color(0xFF3D2817), R.string.color_amber),
    DualWallpaperSwatch("rose",       Color(0xFFF7E2E6), Color(0xFF3D1D24), R.string.color_pink),
    DualWallpaperSwatch("purple",     Color(0xFFECE6F8), Color(0xFF2D204A), R.string.color_purple),
)

/**
 * Wallpaper presets, looked up by id in the same way as the bubble list. The id "amber" also
 * appears in primaryPresets with other colors, but each lookup searches only its own list, so the
 * two never clash.
 */
val monochromePresets = listOf(
    DualWallpaperSwatch("monochrome",   Color(0xFFFFFFFF), Color(0xFF000000), R.string.color_monochrome),
    DualWallpaperSwatch("graphite",     Color(0xFFE5E5EA), Color(0xFF1C1C1E), R.string.color_graphite),
    DualWallpaperSwatch("navy",         Color(0xFFE2EDFC), Color(0xFF0A2A5E), R.string.color_navy),
    DualWallpaperSwatch("forest",       Color(0xFFE0EFE8), Color(0xFF0D3B2E), R.string.color_forest),
    DualWallpaperSwatch("plum",         Color(0xFFEFE8FC), Color(0xFF2A1A4E), R.string.color_plum),
    DualWallpaperSwatch("amber",        Color(0xFFFAF1E6), Color(0xFF2E1C13), R.string.color_amber),
)

/**
 * Accent choices, each with an id, a color and a display name. AccentOptionPicker marks the
 * selected one by comparing colors rather than ids, so two entries with the same color would both
 * show as selected. No entry here has the id "none", so its special case never applies to this
 * list.
 */
val accentOptions = listOf(
    ColorSwatch("white", Color(0xFFFFFFFF), "White"),
    ColorSwatch("blue",  Color(0xFF4A89DC), "Slate Blue"),
    ColorSwatch("green", Color(0xFF5B9279), "Sage"),
    ColorSwatch("amber", Color(0xFFCF8E55), "Amber"),
    ColorSwatch("rose",  Color(0xFFC86D7C), "Rose"),
    ColorSwatch("iris",  Color(0xFF8E82CC), "Iris"),
)

@Composable
fun AppearanceScreen(
    onBack:    () -> Unit,
    viewModel: AppearanceViewModel = hiltViewModel(),
) {
    val colors = appColors()
    // Keeps the State object itself as well as the delegated value, so the live holder, not a
    // snapshot, can be passed on to the sheet content.
    val stateValue = viewModel.state.collectAsState()
    val state by stateValue
    // A null value means no sheet is open. This is plain remember, so an open sheet is not
    // restored after the activity is recreated.
    val activeSheetState = remember { mutableStateOf<AppearanceSheet?>(null) }
    var activeSheet by activeSheetState

    val themeLabel = when (state.appThemeMode) {
        AppThemeMode.SYSTEM -> stringResource(R.string.theme_mode_auto)
        AppThemeMode.LIGHT -> stringResource(R.string.theme_mode_light)
        AppThemeMode.DARK  -> stringResource(R.string.theme_mode_dark)
    }

    // For example, a null userBubbleId looks up "default" and finds the first entry. An unknown id
    // such as "teal" makes find return null, and the fallback again picks primaryPresets[0].
    val activePreset = primaryPresets.find { it.id == (state.userBubbleId ?: "default") } ?: primaryPresets[0]
    // The pair keeps light first and dark second, which matches how SettingsRow paints the left
    // and right halves of its circle.
    val bubbleColors = activePreset.lightColor to activePreset.darkColor

    // A null wallpaper id becomes "monochrome", which is also the first entry, so both fallbacks
    // end on the same preset.
    val activeWallpaperPreset = monochromePresets.find { it.id == (state.chatWallpaperId ?: "monochrome") } ?: monochromePresets[0]
    val wallpaperColors = activeWallpaperPreset.lightColor to activeWallpaperPreset.darkColor

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIconButton(
                onClick = onBack,
                shape = IconButtonShape.Round,
                contentDescription = stringResource(R.string.btn_back),
            ) {
                Icon(
                    painterResource(R.drawable.ic_lucide_chevron_left),
                    contentDescription = null,
                    tint = colors.textPrimary,
                )
            }
            Text(
                text = stringResource(R.string.appearance_title),
                color = colors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // The bottom padding adds the navigation bar inset to 32dp, so the last row scrolls clear
        // of the bar. With a 48dp bar, for example, the padding is 80dp.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            contentPadding = PaddingValues(
                top = 4.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Each of the four settings rows only sets activeSheet. That change alone makes the
            // bottom sheet visible and picks its title.
            item {
                SettingsRow(
                    iconRes     = R.drawable.ic_lucide_chevron_right,
                    label       = "Theme",
                    description = themeLabel,
                    shape       = RoundedCornerShape(12.dp),
                    onClick     = { activeSheet = AppearanceSheet.THEME },
                )
            }
            item {
                SettingsRow(
                    iconRes     = R.drawable.ic_lucide_chevron_right,
                    label       = "Accent color",
                    swatchColor = state.accentColor,
                    shape       = RoundedCornerShape(12.dp),
                    onClick     = { activeSheet = AppearanceSheet.ACCENT },
                )
            }
            item {
                SettingsRow(
                    iconRes    = R.drawable.ic_lucide_chevron_right,
                    label      = "Wallpaper",
                    dualColors = wallpaperColors,
                    shape      = RoundedCornerShape(12.dp),
                    onClick    = { activeSheet = AppearanceSheet.WALLPAPER },
                )
            }
            item {
                SettingsRow(
                    iconRes    = R.drawable.ic_lucide_chevron_right,
                    label      = "User chat bubble",
                    dualColors = bubbleColors,
                    shape      = RoundedCornerShape(12.dp),
                    onClick    = { activeSheet = AppearanceSheet.USER_BUBBLE },
                )
            }
            // Unlike the rows above, this switch writes straight to the view model and opens no
            // sheet.
            item {
                SwitchRow(
                    label    = stringResource(R.string.appearance_show_generation_stats),
                    checked  = state.showGenerationStats,
                    shape    = RoundedCornerShape(12.dp),
                    onToggle = { viewModel.setShowGenerationStats(it) },
                )
            }
        }
    }

    // Visibility is derived only from activeSheet being non-null. Dismissing resets it to null,
    // which hides the sheet and turns its title into the empty string.
    AppBottomSheet(
        visible = activeSheet != null,
        onDismiss = { activeSheet = null },
        title = when (activeSheet) {
            AppearanceSheet.THEME       -> "Theme"
            AppearanceSheet.USER_BUBBLE -> "User chat bubble"
            AppearanceSheet.WALLPAPER   -> "Wallpaper"
            AppearanceSheet.ACCENT      -> "Accent color"
            // The when must cover null because activeSheet is nullable. This branch is only
            // reached while the sheet is hidden.
            null                        -> ""
        },
        fullHeight = false,
    ) {
        // The accent color is read from the current state value and passed separately, next to the
        // State holder itself.
        AppearanceSheetContent(viewModel, activeSheetState, colors, state.accentColor, stateValue)
    }
}

/**
 * Draws one tappable settings row: a leading icon and label on the left, and on the right one
 * preview followed by a chevron. At most one preview is drawn, chosen in this order: dualColors,
 * then swatchColor, then description. Press feedback comes from pressScale, which shares the
 * interaction source with clickable; the ripple is turned off. Because clip comes before
 * background and clickable, both the fill and the touch area follow the given shape. Padding is
 * applied last, so the padding also counts as touch area.
 */
@Composable
fun SettingsRow(
    iconRes: Int,
    label: String,
    description: String? = null,
    swatchColor: Color? = null,
    dualColors: Pair<Color, Color>? = null,
    shape: Shape,
    onClick: () -> Unit,
) {
    val colors = appColors()
    // One interaction source is shared by pressScale and clickable, so a press on the row drives
    // the scale effect.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .pressScale(0.98f, interactionSource)
            .clip(shape)
            .background(colors.surface)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.icon,
            )
            Text(
                text = label,
                color = colors.textPrimary,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // If several previews are passed, the first non-null one in this chain wins, and the
            // others are ignored.
            if (dualColors != null) {
                // Circle split into the light and dark halves of the preset
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                        .border(1.dp, colors.border, CircleShape),
                ) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // For the 18dp circle, each half is 9dp wide. The clip on the enclosing
                        // Box rounds the two rectangles into semicircles.
                        val half = size.width / 2f
                        drawRect(dualColors.first, size = Size(half, size.height))
                        drawRect(dualColors.second, topLeft = Offset(half, 0f), size = Size(half, size.height))
                    }
                }
            } else if (swatchColor != null) {
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(swatchColor),
                )
            } else if (description != null) {
                Text(
                    text = description,
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                )
            }
            // The trailing chevron is always drawn, whatever preview is shown, and is independent
            // of iconRes.
            Icon(
                painterResource(R.drawable.ic_lucide_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.textSecondary,
            )
        }
    }
}

/**
 * Draws a row with a label and a Switch, where tapping anywhere on the row toggles it. The row
 * keeps no state of its own: both the row's click and the Switch report the new value through
 * onToggle. The caller must feed the updated value back through checked, or the switch will not
 * move.
 */
@Composable
fun SwitchRow(
    label: String,
    checked: Boolean,
    shape: Shape,
    onToggle: (Boolean) -> Unit,
) {
    val colors = appColors()
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .pressScale(0.98f, interactionSource)
            .clip(shape)
            .background(colors.surface)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Switch,
                onClick = { onToggle(!checked) },
            )
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(R.drawable.ic_lucide_zap),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.icon,
            )
            Text(
                text = label,
                color = colors.textPrimary,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        // The checked track uses a fixed green whatever the theme, while the unchecked track
        // follows the theme's divider color.
        Switch(
            checked = checked,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Color(0xFF30D158),
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = colors.divider,
                uncheckedBorderColor = Color.Transparent,
            ),
        )
    }
}

/**
 * Draws a row of 44dp circles, one per preset, each split into the preset's light color on the
 * left and dark color on the right. Selection is matched by id. The active circle gets a thicker
 * border in the primary text color and a check mark on a translucent backdrop. Tapping a circle
 * reports the whole preset through onSelect.
 */
@Composable
fun ThemePresetPicker(
    presets: List<DualWallpaperSwatch>,
    selectedId: String,
    onSelect: (DualWallpaperSwatch) -> Unit,
) {
    val colors = appColors()
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        presets.forEach { preset ->
            val active = selectedId == preset.id
            // remember is called inside the loop, so each interaction source is tied to the
            // circle's position in iteration order.
            val interactionSource = remember { MutableInteractionSource() }
            val border = if (active) {
                BorderStroke(2.5.dp, colors.textPrimary)
            } else {
                BorderStroke(1.5.dp, colors.border)
            }
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .pressScale(0.9f, interactionSource)
                    .clip(CircleShape)
                    .border(border, CircleShape)
                    .clickable(interactionSource = interactionSource, indication = null) { onSelect(preset) },
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val half = size.width / 2f
                    drawRect(preset.lightColor, size = Size(half, size.height))
                    drawRect(preset.darkColor, topLeft = Offset(half, 0f), size = Size(half, size.height))
                }
                // The check sits on a small circle filled with the surface color at 88% alpha.
                // This keeps it readable whether it lands over the light half or the dark half.
                if (active) {
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(colors.surface.copy(alpha = 0.88f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painterResource(R.drawable.ic_lucide_check),
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = colors.textPrimary,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a row of 42dp accent circles and reports the tapped option through onSelect. An option
 * counts as selected when its color equals selected, so a null selected marks none of them. An
 * option with the id "none" is never marked active and gets a transparent fill.
 */
@Composable
fun AccentOptionPicker(
    options: List<ColorSwatch>,
    selected: Color?,
    onSelect: (ColorSwatch) -> Unit,
) {
    val colors = appColors()
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        options.forEach { option ->
            val isNone = option.id == "none"
            // The "none" option is excluded from color matching, so it is never highlighted even
            // if selected happens to match its color.
            val active = if (isNone) false else selected == option.color
            val interactionSource = remember { MutableInteractionSource() }
            val border = if (active) {
                BorderStroke(2.5.dp, colors.textPrimary)
            } else {
                BorderStroke(1.5.dp, colors.divider)
            }
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .pressScale(0.9f, interactionSource)
                    .clip(CircleShape)
                    .background(option.color.takeUnless { isNone } ?: Color.Transparent)
                    .border(border, CircleShape)
                    .clickable(interactionSource = interactionSource, indication = null) { onSelect(option) },
                contentAlignment = Alignment.Center,
            ) {
                if (active) {
                    // Dark check on light swatches, white check on dark ones
                    val checkTint = when {
                        isNone -> colors.textSecondary
                        (option.color?.luminance() ?: 0f) > 0.6f -> Color(0xFF10201B)
                        else -> Color.White
                    }
                    Icon(
                        painterResource(R.drawable.ic_lucide_check),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = checkTint,
                    )
                }
            }
        }
    }
}
