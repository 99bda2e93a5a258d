/*
 * Holds the app's two fixed palettes and the composition local that hands the active one to
 * screens. Each palette is built once from seven locals that fill both their base slots and the
 * trailing alias slots. AppThemes turns the palettes into Material schemes, and AppTheme blends
 * them and provides the result through LocalAppColors. Every reader here returns
 * LocalAppColors.current.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

object AppColors {
    @JvmField
    val darkColors: AppUiColors = run {
        // The trailing eight slots, background through profileBlue, reuse earlier colours.
        val bg = Color(4278190080L)
        val surfaceSolid = Color(4280032286L)
        val surface2 = Color(4281084974L)
        val text = Color(4294309367L)
        val text2 = Color(4288782758L)
        val accent = Color(4294967295L)
        // Color(Int) and Color(Long) read the same ARGB bit layout, so an Int literal gives the
        // same colour as the matching Long.
        val border = Color(352321535)
        // Arguments are positional in AppUiColors' field order, so adding or moving a field there
        // means editing both palettes and AppTheme in step.
        AppUiColors(true, bg, Color(2820414494L), surfaceSolid, surface2, text, text2,
            Color(4286348418L), accent, Color(4278190080L), Color(788529151), border, Color(704643071),
            Color(4294919482L), Color(4281389400L), Color(2348810240L), Color(4281084974L), Color(4294309367L),
            bg, surfaceSolid, surface2, surface2, border, text, text2, accent)
    }

    @JvmField
    val lightColors: AppUiColors = run {
        val bg = Color(4294111990L)
        val surfaceSolid = Color(4294967295L)
        val surface2 = Color(4293256682L)
        val text = Color(4280098079L)
        val text2 = Color(4285427315L)
        // The light accent is the same literal as the light text, and AppTheme uses that literal
        // again in place of a near-white custom accent.
        val accent = Color(4280098079L)
        val border = Color(251658240)
        AppUiColors(false, bg, Color(3103784959L), surfaceSolid, surface2, text, text2,
            Color(4288190621L), accent, Color(4294967295L), Color(520093696), border, Color(520093696),
            Color(4294916912L), Color(4281648985L), Color(1191182336), Color(4293519854L), Color(4280098079L),
            bg, surfaceSolid, surface2, surface2, border, text, text2, accent)
    }

    /** Outside AppTheme the dark palette is in force. */
    @JvmField
    val LocalAppColors: ProvidableCompositionLocal<AppUiColors> = staticCompositionLocalOf { darkColors }

    @Composable
    @ReadOnlyComposable
    fun currentAppColors(): AppUiColors = LocalAppColors.current

    /**
     * This is the getter form of currentAppColors; both read the composition local, so they can
     * only be called from composition.
     */
    val current: AppUiColors
        @Composable
        @ReadOnlyComposable
        get() = LocalAppColors.current
}

/** The active app palette, as supplied by AppTheme. */
@Composable
@ReadOnlyComposable
fun currentAppColors(): AppUiColors = AppColors.LocalAppColors.current

/** Same as [currentAppColors], under the name most screens use. */
@Composable
@ReadOnlyComposable
fun appColors(): AppUiColors = AppColors.LocalAppColors.current
