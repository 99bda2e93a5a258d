/*
 * Default factory for LocalSpacing, returning 96dp when no provider sets spacing.
 */
package app.ui.screens

import androidx.compose.ui.unit.Dp

object DefaultHeightLambda : Function0<Dp> {
    override fun invoke(): Dp = Dp(96f)
}
