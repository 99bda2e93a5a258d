/*
 * Sets the shared detail-preview flag to true; this handler only opens it and never clears it.
 */
package com.veldafen.ai.presentation.image

import androidx.compose.runtime.MutableState

private class ShowDetailPreviewLambda(
    private val showDetailPreviewDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDetailPreviewDelegate.value = true
    }
}
