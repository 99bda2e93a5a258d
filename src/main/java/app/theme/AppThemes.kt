/*
 * Builds the Material colour schemes from the app palettes, and the AppTheme composable that
 * animates between light and dark. AppTheme turns the dark flag into a progress value and mixes
 * each Material role and each base palette colour between the light and dark sets at that
 * progress. It can then override the accent colours, and it provides the scheme to MaterialTheme
 * and the app palette to LocalAppColors. The two schemes are built once, when AppThemes is first
 * used.
 */
package app.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/**
 * Roles not named here, such as outline, outlineVariant and surfaceContainer, keep the library
 * defaults of darkColorScheme.
 */
object AppThemes {
    // The Material schemes take their roles from the app palettes.
    @JvmField
    val darkScheme: ColorScheme = AppColors.darkColors.let { c ->
        darkColorScheme(
            primary = c.accent, onPrimary = c.accentInk, primaryContainer = c.surface2, onPrimaryContainer = c.text,
            secondary = c.text2, onSecondary = c.bg, secondaryContainer = c.surface2, onSecondaryContainer = c.text,
            tertiary = c.text3, onTertiary = c.bg, tertiaryContainer = c.surface2, onTertiaryContainer = c.text,
            background = c.bg, onBackground = c.text, surface = c.surfaceSolid, onSurface = c.text,
            surfaceVariant = c.surface2, onSurfaceVariant = c.text2,
            error = c.danger, onError = Color.White, errorContainer = c.surface2, onErrorContainer = c.danger,
            scrim = c.scrim,
        )
    }

    @JvmField
    val lightScheme: ColorScheme = AppColors.lightColors.let { c ->
        lightColorScheme(
            primary = c.accent, onPrimary = c.accentInk, primaryContainer = c.surface2, onPrimaryContainer = c.text,
            secondary = c.text2, onSecondary = c.bg, secondaryContainer = c.surface2, onSecondaryContainer = c.text,
            tertiary = c.text3, onTertiary = c.bg, tertiaryContainer = c.surface2, onTertiaryContainer = c.text,
            background = c.bg, onBackground = c.text, surface = c.surfaceSolid, onSurface = c.text,
            surfaceVariant = c.surface2, onSurfaceVariant = c.text2,
            error = c.danger, onError = Color.White, errorContainer = c.surface2, onErrorContainer = c.danger,
            scrim = c.scrim,
        )
    }
}

/**
 * [dark] selects dark; [accent] is an optional custom accent and may be null.
 */
@Composable
fun AppTheme(dark: Boolean, accent: Color? = null, content: @Composable () -> Unit) {
    // t runs from 0 (light) to 1 (dark) over 220 ms whenever the flag flips, and each
    // recomposition during the run rebuilds both the scheme and the palette below. For example, at
    // t = 0.25 a mixed colour sits a quarter of the way from its light value to its dark value.
    val t by animateFloatAsState(if (dark) 1f else 0f, tween(220), label = "appThemeTransition")
    val light = AppThemes.lightScheme
    val darkS = AppThemes.darkScheme
    fun mix(a: Color, b: Color) = lerp(a, b, t)
    // The flag picks the base scheme at once, so roles not mixed here, such as scrim and the error
    // containers, switch immediately instead of blending. Outline, outlineVariant and
    // surfaceContainer blend between the library defaults.
    var scheme = (if (dark) darkS else light).copy(
        primary = mix(light.primary, darkS.primary),
        onPrimary = mix(light.onPrimary, darkS.onPrimary),
        primaryContainer = mix(light.primaryContainer, darkS.primaryContainer),
        onPrimaryContainer = mix(light.onPrimaryContainer, darkS.onPrimaryContainer),
        secondary = mix(light.secondary, darkS.secondary),
        onSecondary = mix(light.onSecondary, darkS.onSecondary),
        secondaryContainer = mix(light.secondaryContainer, darkS.secondaryContainer),
        onSecondaryContainer = mix(light.onSecondaryContainer, darkS.onSecondaryContainer),
        tertiary = mix(light.tertiary, darkS.tertiary),
        onTertiary = mix(light.onTertiary, darkS.onTertiary),
        tertiaryContainer = mix(light.tertiaryContainer, darkS.tertiaryContainer),
        onTertiaryContainer = mix(light.onTertiaryContainer, darkS.onTertiaryContainer),
        background = mix(light.background, darkS.background),
        onBackground = mix(light.onBackground, darkS.onBackground),
        surface = mix(light.surface, darkS.surface),
        onSurface = mix(light.onSurface, darkS.onSurface),
        surfaceVariant = mix(light.surfaceVariant, darkS.surfaceVariant),
        onSurfaceVariant = mix(light.onSurfaceVariant, darkS.onSurfaceVariant),
        error = mix(light.error, darkS.error),
        onError = mix(light.onError, darkS.onError),
        outline = mix(light.outline, darkS.outline),
        outlineVariant = mix(light.outlineVariant, darkS.outlineVariant),
        surfaceContainer = mix(light.surfaceContainer, darkS.surfaceContainer),
    )
    val l = AppColors.lightColors
    val d = AppColors.darkColors
    // Only the seventeen base colours are blended; the alias slots reuse these values.
    val bg = mix(l.bg, d.bg)
    // Each of these locals is used again in an alias slot below, so base and alias values stay
    // equal throughout the blend.
    val surfaceSolid = mix(l.surfaceSolid, d.surfaceSolid)
    val surface2 = mix(l.surface2, d.surface2)
    val border = mix(l.border, d.border)
    val text = mix(l.text, d.text)
    val text2 = mix(l.text2, d.text2)
    val paletteAccent = mix(l.accent, d.accent)
    var accentColor = paletteAccent
    // accentInk and accentSoft are var because a custom accent recomputes them; without one they
    // stay blended like the rest.
    var accentInk = mix(l.accentInk, d.accentInk)
    var accentSoft = mix(l.accentSoft, d.accentSoft)
    // a custom accent replaces the scheme's primary colours ...
    if (accent != null) {
        // A custom accent is not blended, so primary jumps to it while the other roles are still
        // animating. A luminance above 0.5 gives the fixed literal as onPrimary, otherwise white.
        val onPrimary = if (accent.luminance() > 0.5f) Color(4279246875L) else Color.White
        scheme = scheme.copy(primary = accent, onPrimary = onPrimary)
        // ... and the app's accent colours. In light mode a near-white accent is replaced by
        // the light text colour.
        accentColor = if (!dark && accent.luminance() > 0.85f) Color(4280098079L) else accent
        // accentInk is judged on accentColor, after the near-white swap, with its own 0.55 cut and
        // the same literal as the dark palette's bg. So an accent of luminance 0.52 gets the fixed
        // literal as onPrimary but white as accentInk.
        accentInk = if (accentColor.luminance() < 0.55f) Color.White else Color(4278190080L)
        // The alpha follows the flag, not t, so the soft accent changes strength at once: 0.18 in
        // dark and 0.14 in light.
        accentSoft = accentColor.copy(alpha = if (dark) 0.18f else 0.14f)
    }
    // isDark follows the flag at once while the colours are still blending; profileBlue keeps
    // the blended palette accent.
    val appUiColors = AppUiColors(
        dark, bg, mix(l.surface, d.surface), surfaceSolid, surface2, text, text2, mix(l.text3, d.text3),
        accentColor, accentInk, accentSoft, border, mix(l.borderStrong, d.borderStrong),
        mix(l.danger, d.danger), mix(l.success, d.success), mix(l.scrim, d.scrim),
        mix(l.userBubble, d.userBubble), mix(l.userBubbleText, d.userBubbleText),
        bg, surfaceSolid, surface2, surface2, border, text, text2, paletteAccent,
    )
    // Content sees the scheme through MaterialTheme and the app colours through LocalAppColors.
    CompositionLocalProvider(AppColors.LocalAppColors provides appUiColors) {
        // Typography and shapes are fixed; only the colour scheme varies with the flag and the
        // accent.
        MaterialTheme(
            colorScheme = scheme,
            typography = AppTypography.typography,
            shapes = AppShapes.shapes,
            content = content,
        )
    }
}
