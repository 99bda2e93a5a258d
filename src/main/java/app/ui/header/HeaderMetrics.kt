package app.ui.header

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.screens.HeaderController
import app.ui.screens.LocalSpacing
import app.ui.screens.ScreenStyles

/** The settings' header sizes: below the status bar, the bar ([ScreenStyles.ContentCard]'s minimum). */
object HeaderMetrics {
    val TopPadding: Dp = 0.dp
    val BarHeight: Dp = ScreenStyles.defaultSpacing

    /** The measured header height the content is spaced by ([ScreenStyles.ProvideSpacing]). */
    val LocalHeaderHeight: ProvidableCompositionLocal<Dp> get() = LocalSpacing
}

/** The header's last measured height is the screens' [HeaderController]. */
typealias HeaderState = HeaderController
