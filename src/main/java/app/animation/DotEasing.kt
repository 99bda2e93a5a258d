package app.animation

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing

/** The easing of a loading dot's outward bob in [DotsDrawer]. */
val DotEasing: Easing = FastOutSlowInEasing
