package app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp

/**
 * The height of a screen's header as last measured ([ScreenStyles.ContentCard] reports it); the
 * content below is spaced by it through [ScreenStyles.ProvideSpacing].
 */
class HeaderController(initialHeight: Dp) {
    val headerHeight: MutableState<Dp> = mutableStateOf(initialHeight)

    fun updateHeaderHeight(height: Dp) {
        headerHeight.value = height
    }
}
