/*
 * Stores the selected tab index into shared Compose state, so composables reading that state
 * recompose.
 */
package com.veldafen.ai.presentation.image

import androidx.compose.runtime.MutableState

private class CompareTabLambda(
    private val compareTabDelegate: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(tab: Int) {
        compareTabDelegate.value = tab
    }
}
