package app.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Immutable set of colours; the last eight fields repeat earlier roles under other names.
 * In both builders these start as copies of bg, surfaceSolid, surface2 (twice), border, text,
 * text2 and accent; a custom accent in AppTheme leaves profileBlue on the palette accent.
 */
@Immutable
data class AppUiColors(
    val isDark: Boolean,
    val bg: Color,
    val surface: Color,
    val surfaceSolid: Color,
    val surface2: Color,
    val text: Color,
    val text2: Color,
    val text3: Color,
    val accent: Color,
    val accentInk: Color,
    val accentSoft: Color,
    val border: Color,
    val borderStrong: Color,
    val danger: Color,
    val success: Color,
    val scrim: Color,
    val userBubble: Color,
    val userBubbleText: Color,
    val background: Color,
    val card: Color,
    val button: Color,
    val control: Color,
    val divider: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val profileBlue: Color,
) {
    // The names the screens read, joined to the palette roles above.
    val textPrimary: Color get() = text
    val text1: Color get() = text
    val textSecondary: Color get() = text2
    val iconTint: Color get() = text2
    val icon: Color get() = text2
    val textTertiary: Color get() = text3
    val textMuted: Color get() = text3
    val thinkingText: Color get() = text3
    val onAccent: Color get() = accentInk
    val info: Color get() = accent
    val surfaceVariant: Color get() = surface2
    val track: Color get() = surface2
    val chip: Color get() = surface2
    val chipBackground: Color get() = surface2
    val fieldBackground: Color get() = surface2
    val cardBackground: Color get() = card
    val scaffoldBackground: Color get() = bg
    val outline: Color get() = border
    val error: Color get() = danger
    val destructive: Color get() = danger
    val onBackground: Color get() = text
    val buttonText: Color get() = text
    val label: Color get() = text2
    val sectionTitleColor: Color get() = text2
    val onUserBubble: Color get() = userBubbleText
    val highlight: Color get() = accent
    val borderSelected: Color get() = accent
    val surfaceSelected: Color get() = accentSoft
    val canvas: Color get() = bg
    val container: Color get() = surface
    val surfaceMuted: Color get() = surface2
    val imageBackground: Color get() = surface2
    val trackOff: Color get() = surface2
    val buttonBackground: Color get() = button
    val buttonSecondary: Color get() = button
    val secondaryButtonBackground: Color get() = button
}
