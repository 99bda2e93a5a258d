package app.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

object AppMotion {
    @JvmField
    val easeCurve = CubicBezierEasing(0.22f, 1.0f, 0.36f, 1.0f)

    /** The easing the chat screens name; the same curve as [easeCurve]. */
    @JvmField
    val standardEasing = easeCurve

    /**
     * One shared instance; newFastSpring builds a fresh one with identical arguments on every
     * call.
     */
    @JvmField
    val fastSpring: SpringSpec<Float> = spring(0.87f, 420.0f)

    fun newFastSpring(): SpringSpec<Float> = spring(0.87f, 420.0f)

    /**
     * Differs from the fast spring only in 0.9 and 240 against 0.87 and 420.
     */
    fun newSlowSpring(): SpringSpec<Float> = spring(0.9f, 240.0f)

    // The forms the screens call: the fast spring for quick changes, the slow one for gentle ones.
    fun <T> spec(): FiniteAnimationSpec<T> = spring(0.87f, 420.0f)
    fun <T> sizeSpec(): FiniteAnimationSpec<T> = spring(0.87f, 420.0f)
    fun <T> scaleSpec(): FiniteAnimationSpec<T> = spring(0.87f, 420.0f)
    fun <T> snappySpring(): FiniteAnimationSpec<T> = spring(0.87f, 420.0f)
    fun <T> createSlowSpring(): FiniteAnimationSpec<T> = spring(0.9f, 240.0f)
    fun <T> gentleSpring(): FiniteAnimationSpec<T> = spring(0.9f, 240.0f)
    fun <T> dialogScaleSpec(): FiniteAnimationSpec<T> = spring(0.87f, 420.0f)
    fun <T> placementSpec(): FiniteAnimationSpec<T> = spring(0.9f, 240.0f)
}
