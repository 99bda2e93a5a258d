package com.veldafen.ai.presentation.image

import androidx.compose.runtime.MutableFloatState

/**
 * Met à jour le temps de diffusion (en secondes) dans [timeState] à partir du temps de frame en
 * nanosecondes.
 */
private class DiffusionTimeUpdate(
    private val startNanos: Long,
    private val initialOffsetSec: Float,
    private val timeState: MutableFloatState,
) : (Long) -> Unit {
    override fun invoke(nanos: Long) {
        // Elapsed nanoseconds become seconds added to the offset: offset 0.5, 2e9 ns after start
        // gives 2.5.
        timeState.floatValue = initialOffsetSec + (nanos - startNanos) / 1_000_000_000f
    }
}
