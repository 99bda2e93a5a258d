/*
 * Holds the app's type scale: one font family built from the bundled Inter resources, and a
 * Material Typography whose styles all come from the style helper. AppTheme passes this typography
 * to MaterialTheme, so screens reach it through MaterialTheme.typography.
 */
package app.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R

/**
 * typography is built once and never reassigned, so every reader sees the same instance.
 */
object AppTypography {
    // Nine Inter faces ordered from lightest to heaviest; all fifteen styles share this family.
    @JvmField
    val AppFont = FontFamily(
        Font(R.font.inter_thin, FontWeight.Thin),
        Font(R.font.inter_extralight, FontWeight.ExtraLight),
        Font(R.font.inter_light, FontWeight.Light),
        Font(R.font.inter_regular, FontWeight.Normal),
        Font(R.font.inter_medium, FontWeight.Medium),
        Font(R.font.inter_semibold, FontWeight.SemiBold),
        Font(R.font.inter_bold, FontWeight.Bold),
        Font(R.font.inter_extrabold, FontWeight.ExtraBold),
        Font(R.font.inter_black, FontWeight.Black),
    )

    /**
     * Takes size, spacing and line height as plain numbers and turns each into sp; spacing is a
     * Double so fractions survive, e.g. style(14, FontWeight.Medium, 0.1, 20) gives 14 sp Medium
     * text with 0.1 sp tracking on 20 sp lines.
     */
    private fun style(size: Int, weight: FontWeight, spacing: Double, lineHeight: Int) = TextStyle(
        fontSize = size.sp, fontWeight = weight, fontFamily = AppFont,
        letterSpacing = spacing.sp, lineHeight = lineHeight.sp,
    )

    /**
     * The arguments are named, so their order is free. Weights are Normal for display and body,
     * SemiBold for headlines and titleLarge, and Medium for the other titles and labels; every
     * line height exceeds its size, e.g. bodyMedium is 21 over 14, a ratio of 1.5.
     */
    @JvmField
    val typography = Typography(
        displayLarge = style(57, FontWeight.Normal, 0.0, 64),
        displayMedium = style(45, FontWeight.Normal, 0.0, 52),
        displaySmall = style(36, FontWeight.Normal, 0.0, 44),
        headlineLarge = style(32, FontWeight.SemiBold, 0.0, 40),
        headlineMedium = style(28, FontWeight.SemiBold, 0.0, 36),
        headlineSmall = style(24, FontWeight.SemiBold, 0.0, 32),
        titleLarge = style(22, FontWeight.SemiBold, 0.0, 28),
        titleMedium = style(16, FontWeight.Medium, 0.1, 24),
        titleSmall = style(14, FontWeight.Medium, 0.1, 20),
        bodyLarge = style(16, FontWeight.Normal, 0.15, 24),
        bodyMedium = style(14, FontWeight.Normal, 0.15, 21),
        bodySmall = style(12, FontWeight.Normal, 0.2, 16),
        labelLarge = style(14, FontWeight.Medium, 0.1, 20),
        labelMedium = style(12, FontWeight.Medium, 0.4, 16),
        labelSmall = style(11, FontWeight.Medium, 0.4, 16),
    )
}
