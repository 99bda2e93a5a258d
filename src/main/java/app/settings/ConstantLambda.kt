/*
 * Hands out seven shared instances that differ only by a kind code, all behind the untyped () ->
 * Any interface, so callers must cast the result.
 */
package app.settings

import androidx.compose.runtime.mutableStateOf
import com.veldafen.ai.data.voice.voicePacks

// Shared argument-less lambdas: no-ops, initial state holders and the voice pack count.
class ConstantLambda private constructor(private val kind: Int) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> Unit
            1 -> Unit
            // A new state object is created on every invoke, so each caller gets its own state
            // rather than a shared one.
            2 -> mutableStateOf("")
            3 -> mutableStateOf(false)
            4 -> mutableStateOf(false)
            5 -> Unit
            else -> voicePacks.size
        }
    }

    companion object {
        val Noop0: () -> Any = ConstantLambda(0)
        val Noop1: () -> Any = ConstantLambda(1)
        val EmptyTextState: () -> Any = ConstantLambda(2)
        val FalseState3: () -> Any = ConstantLambda(3)
        val FalseState4: () -> Any = ConstantLambda(4)
        val Noop5: () -> Any = ConstantLambda(5)
        val VoicePackCount: () -> Any = ConstantLambda(6)
    }
}
