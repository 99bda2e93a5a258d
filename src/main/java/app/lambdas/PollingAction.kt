/*
 * Runs one step against an ItemAnimation's state, chosen by caseIndex: it either resets placement
 * to a zero offset or stops the placement or the secondary animation.
 */
package app.lambdas

import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope

/**
 * Resets or stops the animations of [host], chosen by [caseIndex].
 */
class PollingAction(
    val host: ItemAnimation,
    val caseIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (caseIndex) {
            0 -> {
                host.placementAnimation.snapTo(IntOffset.Zero)
                // The delta is zeroed together with the snap, so both read as no offset.
                host.placementDelta = IntOffset.Zero
                host.isPlacementAnimationInProgress = false
            }
            1 -> host.placementAnimation.stop()
            else -> host.secondaryAnimation.stop()
        }
    }
}
