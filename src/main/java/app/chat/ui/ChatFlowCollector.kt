/*
 * Makes one FlowCollector class serve several unrelated collection jobs, chosen by caseIndex. The
 * jobs are mapping or forwarding values downstream, driving an orb's audio volume, animating an
 * offset, routing interactions to a ripple, looking up a model by id, and emitting a one-time
 * START command. The untyped target and function fields hold whatever each case needs and are cast
 * inside emit. Passing objects that do not match the case makes emit fail with a
 * ClassCastException.
 */
package app.chat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.material.ripple.RippleIndicationInstance
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import app.palette.OrbTextureView
import com.veldafen.ai.domain.model.ModelInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.launch

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class ChatFlowCollector<T>(
val target: Any?,
val caseIndex: Int,
val function: Any?
) : FlowCollector<T> {

    /**
     * Builds case 5, where each value goes through action first and then reaches collector.
     */
    constructor(collector: FlowCollector<T>, action: suspend (T) -> Any?) : this(collector, 5, action)

    /**
     * The argument order differs from the primary constructor: the scope is stored as target.
     */
    constructor(function: Any?, scope: CoroutineScope, caseIndex: Int) : this(scope, caseIndex, function)

    override suspend fun emit(value: T) {
        when (caseIndex) {
        0 -> {
            setTextAndNotify(
                this.target as CoroutineScope,
                this.function as MutableState<String?>,
                value as String
            )
        }

        1 -> {
            val mapped = (this.function as (ChatUiState) -> Any?).invoke(value as ChatUiState)
            (this.target as FlowCollector<Any?>).emit(mapped)
        }

        2 -> {
            value as FloatArray
            val rms =
                if (value.isEmpty()) {
                    0f
                } else {
                    // An empty array gives 0, because average() of an empty array is NaN.
                    // Otherwise the mean is clamped to 0..1.
                    value.average().toFloat().coerceIn(0f, 1f)
                }
            val boosted =
                when (this.target as VoiceState) {
                    VoiceState.SPEAKING -> (rms * 2.8f).coerceIn(0f, 1f)
                    VoiceState.LISTENING -> (rms * 2.2f).coerceIn(0f, 1f)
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
            // The counter only increments while below 1, so once the first value has been dropped
            // every later value is forwarded.
            if (skipped.element >= 1) {
                (this.function as FlowCollector<T>).emit(value)
            } else {
                skipped.element++
            }
        }

        // The action finishes before the value is forwarded, so an action that throws stops the
        // forward.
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
            // Only a change in y between two specified offsets animates. It is launched in the
            // scope so emit returns without waiting. Any other offset snaps, which suspends emit.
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
            val rippleInstance = this.function as RippleIndicationInstance
            // Presses drive ripples. Hover, focus and drag go to material's state layer, whose alpha
            // fades in and out with the interaction (StateLayer.handleInteraction).
            when (interaction) {
                is PressInteraction.Press -> rippleInstance.addRipple(interaction, scope)
                is PressInteraction.Release -> rippleInstance.removeRipple(interaction.press)
                is PressInteraction.Cancel -> rippleInstance.removeRipple(interaction.press)
                else -> rippleInstance.updateStateLayer(interaction, scope)
            }
        }

        else -> {
            // Forwards the map's entry for the model id, or null when that id is absent.
            val model = (value as Map<*, *>)[(this.function as ModelInfo).id]
            (this.target as FlowCollector<Any?>).emit(model)
        }

        }
    }

    /**
     * Emits START at most once per BooleanRef. Counts of zero or less are ignored, and the flag is
     * set before emitting, so later positive counts return early.
     */
    suspend fun emitStartIfFirst(subscriptionCount: Int) {
        if (subscriptionCount <= 0) return
        val emitted = this.target as Ref.BooleanRef
        if (emitted.element) return
        emitted.element = true
        (this.function as FlowCollector<SharingCommand>).emit(SharingCommand.START)
    }
}
