/*
 * Bundles many small chat-screen callbacks into one function class. The integer kind fixed at
 * construction picks the branch that invoke runs. The companion object hands out one shared
 * instance per kind, cast to the typed lambda its callers expect. The branches build Compose
 * enter/exit transitions, pass through, negate or divide integers, read ChatSession timestamps,
 * rewrite regex matches, and draw a fading edge. Instances hold nothing but kind, so any number of
 * callers can reuse one.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import app.theme.AppMotion
import com.veldafen.ai.data.local.ChatSession

class ChatAnimationFunction(
    private val kind: Int,
) : (Any?) -> Any? {

    /**
     * The argument is cast to the type the chosen branch needs, so a wrong type fails here with
     * ClassCastException; the transition kinds 0, 11, 12, 14 and 15 ignore the argument and build
     * a new spec on each call.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> fadeIn(tween(220)) togetherWith fadeOut(tween(180))
            1 -> (p1 as Number).toInt()
            2 -> (p1 as Number).toInt()
            3 -> (p1 as ChatConversationUiState).messages.isNotEmpty()
            4 -> (p1 as ChatSession).updatedAt
            5 -> (p1 as ChatSession).createdAt
            6 -> (p1 as ChatSession).updatedAt
            7 -> (p1 as ChatSession).createdAt
            8 -> {
                // Wraps group 1 in \text{...} and replaces each accented vowel, ñ and ü, in either
                // case, with its LaTeX accent command, so á becomes \'a and ñ becomes \~n.
                val match = p1 as MatchResult
                "\\text{" + match.groupValues[1]
                    .replace("\u00e1", "\\'a")
                    .replace("\u00e9", "\\'e")
                    .replace("\u00ed", "\\'i")
                    .replace("\u00f3", "\\'o")
                    .replace("\u00fa", "\\'u")
                    .replace("\u00f1", "\\~n")
                    .replace("\u00fc", "\\\"u")
                    .replace("\u00c1", "\\'A")
                    .replace("\u00c9", "\\'E")
                    .replace("\u00cd", "\\'I")
                    .replace("\u00d3", "\\'O")
                    .replace("\u00da", "\\'U")
                    .replace("\u00d1", "\\~N")
                    .replace("\u00dc", "\\\"U") + "}"
            }
            9 -> {
                // Maps the captured character, falling back to the whole match.
                val match = p1 as MatchResult
                // Only the first character of group 1 is looked up, and an empty group 1 makes
                // this index throw.
                val key = match.groupValues[1][0]
                (superscriptChars[key] ?: match.value).toString()
            }
            10 -> {
                val match = p1 as MatchResult
                // Same lookup as kind 9 but in subscriptChars; a missing key returns the whole
                // match unchanged.
                val key = match.groupValues[1][0]
                (subscriptChars[key] ?: match.value).toString()
            }
            11 -> {
                // Content enters from 95% scale and leaves growing to 105%, and the 300 ms exit
                // ends before the 450 ms enter since both start together.
                val enter = fadeIn(tween(450, easing = LinearOutSlowInEasing)) +
                    scaleIn(tween(450, easing = LinearOutSlowInEasing), initialScale = 0.95f)
                val exit = fadeOut(tween(300, easing = FastOutLinearInEasing)) +
                    scaleOut(tween(300, easing = FastOutLinearInEasing), targetScale = 1.05f)
                enter togetherWith exit
            }
            12 -> {
                // Enter and exit share a 94% scale, so content grows in and shrinks out; the fade
                // in takes 180 ms and the fade out 120 ms.
                val enter = fadeIn(tween(180, easing = AppMotion.standardEasing)) +
                    scaleIn(AppMotion.scaleSpec(), initialScale = 0.94f)
                val exit = fadeOut(tween(120, easing = AppMotion.standardEasing)) +
                    scaleOut(tween(120), targetScale = 0.94f)
                enter togetherWith exit
            }
            13 -> {
                // Fades out the trailing edge of the drawn content.
                val scope = p1 as ContentDrawScope
                // Content is drawn first so the DstIn rect keeps its pixels only where the
                // gradient is opaque: at 200 px width the first 140 px stay fully visible and the
                // last 60 px fade out.
                scope.drawContent()
                scope.drawRect(
                    brush = Brush.horizontalGradient(
                        0f to Color.Black,
                        0.7f to Color.Black,
                        1f to Color.Transparent,
                    ),
                    blendMode = BlendMode.DstIn,
                )
                // Returned explicitly because invoke must yield a value, and the companion exposes
                // this kind as a Unit-returning lambda.
                Unit
            }
            14 -> {
                // Same shape as kind 12, with a deeper 85% scale and fades of 220 ms in and 150 ms
                // out.
                val enter = fadeIn(tween(220, easing = AppMotion.standardEasing)) +
                    scaleIn(AppMotion.scaleSpec(), initialScale = 0.85f)
                val exit = fadeOut(tween(150, easing = AppMotion.standardEasing)) +
                    scaleOut(tween(150), targetScale = 0.85f)
                enter togetherWith exit
            }
            15 -> fadeIn(tween(200)) togetherWith fadeOut(tween(160))
            // Negates the value, so 40 becomes -40; kind 17 does the same.
            16 -> -(p1 as Number).toInt()
            17 -> -(p1 as Number).toInt()
            18 -> {
                // The target state must be a Boolean, or the cast throws; true brings new content
                // in from the end while the old shrinks toward the start, and false mirrors both.
                val targetState = (p1 as AnimatedContentTransitionScope<*>).targetState as Boolean
                if (targetState) {
                    val enter = fadeIn(tween(220, easing = AppMotion.standardEasing)) +
                        expandHorizontally(AppMotion.sizeSpec(), expandFrom = Alignment.End)
                    val exit = fadeOut(tween(140, easing = AppMotion.standardEasing)) +
                        shrinkHorizontally(AppMotion.sizeSpec(), shrinkTowards = Alignment.Start)
                    enter togetherWith exit
                } else {
                    val enter = fadeIn(tween(220, easing = AppMotion.standardEasing)) +
                        expandHorizontally(AppMotion.sizeSpec(), expandFrom = Alignment.Start)
                    val exit = fadeOut(tween(140, easing = AppMotion.standardEasing)) +
                        shrinkHorizontally(AppMotion.sizeSpec(), shrinkTowards = Alignment.End)
                    enter togetherWith exit
                }
            }
            else -> (p1 as Number).toInt() / 3
        }
    }

    /**
     * Generic types are erased, so these casts are unchecked and a wrong argument type fails only
     * at the branch's own cast inside invoke.
     */
    @Suppress("UNCHECKED_CAST")
    companion object {
        val fadeTransition = ChatAnimationFunction(0) as (AnimatedContentTransitionScope<*>) -> ContentTransform
        val identityInt = ChatAnimationFunction(1) as (Int) -> Int
        val identityIntTwo = ChatAnimationFunction(2) as (Int) -> Int
        val hasNonEmptyList = ChatAnimationFunction(3) as (ChatConversationUiState) -> Boolean
        /**
         * Kinds 4 and 6 both read updatedAt, and 5 and 7 both read createdAt, so each pair gives
         * the same value for a session.
         */
        val sessionUpdatedAt = ChatAnimationFunction(4) as (ChatSession) -> Long
        val sessionCreatedAt = ChatAnimationFunction(5) as (ChatSession) -> Long
        val sessionUpdatedAtAlt = ChatAnimationFunction(6) as (ChatSession) -> Long
        val sessionCreatedAtAlt = ChatAnimationFunction(7) as (ChatSession) -> Long
        val escapeLatexAccents = ChatAnimationFunction(8) as (MatchResult) -> CharSequence
        val replaceWithSuperscript = ChatAnimationFunction(9) as (MatchResult) -> CharSequence
        val replaceWithSubscript = ChatAnimationFunction(10) as (MatchResult) -> CharSequence
        val scaleFadeTransition = ChatAnimationFunction(11) as (AnimatedContentTransitionScope<*>) -> ContentTransform
        val scaleFadeTransitionShort = ChatAnimationFunction(12) as (AnimatedContentTransitionScope<*>) -> ContentTransform
        val drawFadingEdge = ChatAnimationFunction(13) as (ContentDrawScope) -> Unit
        val scaleFadeTransitionSmall = ChatAnimationFunction(14) as (AnimatedContentTransitionScope<*>) -> ContentTransform
        val fadeTransitionLong = ChatAnimationFunction(15) as (AnimatedContentTransitionScope<*>) -> ContentTransform
        val negateIntOne = ChatAnimationFunction(16) as (Int) -> Int
        val negateIntTwo = ChatAnimationFunction(17) as (Int) -> Int
        val switchFadeTransition = ChatAnimationFunction(18) as (AnimatedContentTransitionScope<*>) -> ContentTransform
        /**
         * Kind 19 has no branch of its own and falls to else, whose integer division truncates
         * toward zero, so 100 gives 33 and -7 gives -2.
         */
        val divideByThree = ChatAnimationFunction(19) as (Int) -> Int
    }
}
