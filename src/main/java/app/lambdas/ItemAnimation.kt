package app.lambdas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.IntOffset

/**
 * A lazy-list item's placement offset animation, which [ModelManagerAction]'s case 0 runs (Compose's own
 * lazy-layout item animation is internal to the library).
 */
class ItemAnimation {
    val placementAnimation = Animatable(IntOffset.Zero, IntOffset.VectorConverter)
    var placementDelta = IntOffset.Zero
    var isPlacementAnimationInProgress = false
}

/** The spring a placement animation continues with when it is interrupted while running. */
internal val interruptionSpec: FiniteAnimationSpec<IntOffset> =
    spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = IntOffset.VisibilityThreshold)
