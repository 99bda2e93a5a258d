package app.chat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import com.veldafen.ai.domain.model.ModelInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.launch

/**
 * Dispatches on caseIndex. Each case casts target and function to its own types, so a mismatched
 * pair fails on the first emit.
 */
class ChatFlowCollector<T>(
val target: Any?,
val caseIndex: Int,
val function: Any?
) : FlowCollector<T> {

    /**
     * Each value goes to action first and is then forwarded to collector (case 5).
     */
    constructor(collector: FlowCollector<T>, action: suspend (T) -> Any?) : this(collector, 5, action)

    /**
     * Reorders the arguments so the scope lands in target.
     */
    constructor(function: Any?, scope: CoroutineScope, caseIndex: Int) : this(scope, caseIndex, function)

    override suspend fun emit(value: T) {
        when (caseIndex) {
        0 -> {
            MessageHelper.handleInputText(
                this.target as CoroutineScope,
                this.function as MutableState<String>,
                value as String
            )
        }

        1 -> {
            val mapped = (this.function as (ChatUiState) -> Any?).invoke(value as ChatUiState)
            (this.target as FlowCollector<Any?>).emit(mapped)
        }

        2 -> {
            value as FloatArray
            // Mean of the samples, clamped to 0..1. An empty array gives 0 instead of the NaN that
            // average returns.
            val rms =
                if (value.isEmpty()) {
                    0f
                } else {
                    value.average().toFloat().coerceIn(0f, 1f)
                }
            // With rms 0.25, Speaking gives 0.7 and Listening 0.55. Any other state silences the
            // orb.
            val boosted =
                when (this.target as VoiceState) {
                    VoiceState.Speaking -> (rms * 2.8f).coerceIn(0f, 1f)
                    VoiceState.Listening -> (rms * 2.2f).coerceIn(0f, 1f)
                    else -> 0f
                }
            (this.function as MutableState<OrbTextureView?>).value?.setAudioVolume(boosted)
        }

        3 -> {
            try {
                (this.target as FlowCollector<T>).emit(value)
            } catch (e: Throwable) {
                // Remember that the failure came from downstream before rethrowing it
                (this.function as Ref.ObjectRef<Throwable?>).element = e
                throw e
            }
        }

        4 -> {
            // Skip the first value, forward the rest
            val skipped = this.target as Ref.IntRef
            if (skipped.element >= 1) {
                (this.function as FlowCollector<T>).emit(value)
            } else {
                skipped.element++
            }
        }

        // If action throws, the value is not forwarded.
        5 -> {
            (this.function as suspend (T) -> Any?).invoke(value)
            (this.target as FlowCollector<T>).emit(value)
        }

        6 -> {
            this.emitStartIfFirst((value as Number).toInt())
        }

        7 -> {
            val targetValue = value as Offset
            val animatable = this.function as Animatable<Offset, AnimationVector2D>
            // Animate only when both offsets are specified and the vertical position changes.
            // Unspecified values or moves along x alone snap instead.
            if (animatable.value.isSpecified && targetValue.isSpecified && animatable.value.y != targetValue.y) {
                (this.target as CoroutineScope).launch {
                    animatable.animateTo(targetValue)
                }
            } else {
                animatable.snapTo(targetValue)
            }
        }

        8 -> {
            val scope = this.target as CoroutineScope
            val interaction = value as Interaction
            val rippleInstance = this.function as ChatAnimationFunction
            // Presses drive ripples. Hover, focus and drag update a shared list whose last entry
            // sets the state-layer alpha, and any other interaction returns with no change.
            when (interaction) {
                is PressInteraction.Press -> rippleInstance.addRipple(interaction, scope)
                is PressInteraction.Release -> rippleInstance.removeRipple(interaction.press)
                is PressInteraction.Cancel -> rippleInstance.removeRipple(interaction.press)
                else -> {
                    val layer = rippleInstance.stateLayer
                    val rippleAlpha = layer.rippleAlpha
                    val interactions = layer.interactions
                    val isHoverEnter = interaction is HoverInteraction.Enter
                    when (interaction) {
                        is HoverInteraction.Enter -> interactions.add(interaction)
                        is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                        is FocusInteraction.Focus -> interactions.add(interaction)
                        is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                        is DragInteraction.Start -> interactions.add(interaction)
                        is DragInteraction.Stop -> interactions.remove(interaction.start)
                        is DragInteraction.Cancel -> interactions.remove(interaction.start)
                        else -> return
                    }
                    // An empty list means fade out.
                    val newInteraction = interactions.lastOrNull()
                    if (layer.currentInteraction != newInteraction) {
                        if (newInteraction != null) {
                            val targetAlpha =
                                when {
                                    isHoverEnter -> rippleAlpha.value.hoveredAlpha
                                    interaction is FocusInteraction.Focus -> rippleAlpha.value.focusedAlpha
                                    interaction is DragInteraction.Start -> rippleAlpha.value.draggedAlpha
                                    else -> 0f
                                }
                            // Hover keeps the default tween. Focus and drag fade in over 45 ms,
                            // linearly.
                            var incomingSpec: TweenSpec<Float> = InteractionTweens.defaultSpec
                            if (newInteraction !is HoverInteraction.Enter) {
                                if (newInteraction is FocusInteraction.Focus) {
                                    incomingSpec = TweenSpec(45, easing = LinearEasing)
                                } else if (newInteraction is DragInteraction.Start) {
                                    incomingSpec = TweenSpec(45, easing = LinearEasing)
                                }
                            }
                            scope.launch {
                                layer.fadeIn(targetAlpha, incomingSpec)
                            }
                        } else {
                            val previous = layer.currentInteraction
                            // Only a previous drag start fades out over 150 ms. Everything else
                            // uses the default.
                            val outgoingSpec: TweenSpec<Float> =
                                if (previous !is HoverInteraction.Enter && previous !is FocusInteraction.Focus &&
                                    previous is DragInteraction.Start
                                ) {
                                    TweenSpec(150, easing = LinearEasing)
                                } else {
                                    InteractionTweens.defaultSpec
                                }
                            scope.launch {
                                layer.fadeOut(outgoingSpec)
                            }
                        }
                        // Stored so the next emission compares against it and repeats are ignored.
                        layer.currentInteraction = newInteraction
                    }
                }
            }
        }

        else -> {
            // Emits null when the map has no entry for the model id.
            val model = (value as Map<*, *>)[(this.function as ModelInfo).id]
            (this.target as FlowCollector<Any?>).emit(model)
        }

        }
    }

    /**
     * Sends START once, on the first positive count. Zero, negative and later counts do nothing,
     * and every holder of the same BooleanRef shares the flag.
     */
    suspend fun emitStartIfFirst(tokenCount: Int) {
        if (tokenCount <= 0) return
        val emitted = this.target as Ref.BooleanRef
        if (emitted.element) return
        emitted.element = true
        (this.function as FlowCollector<SharingCommand>).emit(SharingCommand.START)
    }
}
