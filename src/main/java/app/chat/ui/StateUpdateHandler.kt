/*
 * Writes the value a control reports into a shared Compose state, with kind choosing how the value
 * is cast and whether it is stored as is, reduced, or routed elsewhere. Most kinds cast the input
 * to a String, list, note, source or listener and store it unchanged. Kind 0 clears the state,
 * kind 2 stores a number taken from the listener, and kinds 8, 11 and 15 store a derived value.
 * Kind 5 leaves the state untouched and calls the function held in it.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.notebook.ui.quizDifficulties
import app.settings.PluginComposables
import app.settings.gradientBrush
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.NotebookSource
import geometry.ColorBox
import layout.ProgressListener

/**
 * Writes the value a control reports into [state]; [kind] picks how the value is read.
 */
class StateUpdateHandler(
    val state: MutableState<Any?>,
    val kind: Int
) : (Any?) -> Unit {
    /**
     * Every branch casts p1 before touching state, so an input of the wrong type throws
     * ClassCastException and leaves the state as it was.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // The colour itself is ignored, and the branch always ends with state null. The
                // state must hold a String or null for the cast to pass, and the write is skipped
                // when it is already null.
                val packedColor = (p1 as ColorBox).packedValue
                val controller2 = EmptyListHolder.items
                if ((state.value as String?) != null) {
                    state.value = null
                }
                return Unit
            }
            1 -> {
                val text = p1 as String
                val controller2 = EmptyListHolder.items
                state.value = text
                return Unit
            }
            2 -> {
                val payload = p1 as ProgressListener
                // Stores the Int result of packedSize() rather than the listener. Kind 3 below
                // stores the listener object itself.
                val code = payload.packedSize().toInt()
                state.value = code
                return Unit
            }
            3 -> {
                val payload = p1 as ProgressListener
                state.value = payload
                return Unit
            }
            4 -> {
                // The same List instance is stored in state.
                val list = p1 as List<*>
                state.value = list
                return Unit
            }
            5 -> {
                val packedColor = (p1 as ColorBox).packedValue
                // Here state holds a (ColorBox) -> Unit callback, not a value. The colour is
                // rebuilt from its packed value and passed to that callback, and state is never
                // written.
                val callback = state.value as (ColorBox) -> Unit
                callback(ColorBox(packedColor))
                return Unit
            }
            6 -> {
                val payload = p1 as NotebookNote
                state.value = payload
                return Unit
            }
            7 -> {
                val payload = p1 as NotebookSource
                state.value = payload
                return Unit
            }
            8 -> {
                // toInt truncates, so 1.9 selects index 1.
                val difficulty = (p1 as Number).toInt()
                // The index must be inside quizDifficulties, or indexing throws
                // IndexOutOfBoundsException. There is no fallback.
                state.value = quizDifficulties[difficulty]
                return Unit
            }
            9 -> {
                val password = p1 as String
                state.value = password
                return Unit
            }
            10 -> {
                val provider = p1 as String
                state.value = provider
                return Unit
            }
            11 -> {
                val key = p1 as String
                // take(6) keeps at most six characters: "abcdefgh" stores "abcdef", and "abc" is
                // stored whole.
                val prefix = key.take(6)
                val end = gradientBrush
                // Kinds 11 and 15 store what key.take(6) returns. The other string kinds
                // store the key unchanged.
                state.value = prefix
                return Unit
            }
            12 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            13 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            14 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            15 -> {
                val key = p1 as String
                // Same six-character cut as kind 11.
                val prefix = key.take(6)
                val end = gradientBrush
                state.value = prefix
                return Unit
            }
            16 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            17 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            18 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            19 -> {
                val key = p1 as String
                val d = gradientBrush
                state.value = key
                return Unit
            }
            20 -> {
                val key = p1 as String
                state.value = key
                return Unit
            }
            21 -> {
                val key = p1 as String
                state.value = key
                return Unit
            }
            22 -> {
                // Kinds 22 to 27 store the hex string exactly as given, with no parsing.
                val hex = p1 as String
                val backgroundHexes = PluginComposables.colorHexes
                state.value = hex
                return Unit
            }
            23 -> {
                val hex = p1 as String
                val d = PluginComposables.colorHexes
                state.value = hex
                return Unit
            }
            24 -> {
                val hex = p1 as String
                val d = PluginComposables.colorHexes
                state.value = hex
                return Unit
            }
            25 -> {
                val hex = p1 as String
                val d = PluginComposables.colorHexes
                state.value = hex
                return Unit
            }
            26 -> {
                val hex = p1 as String
                val d = PluginComposables.colorHexes
                state.value = hex
                return Unit
            }
            27 -> {
                val hex = p1 as String
                val surfaceHexes = PluginComposables.colorHexes
                state.value = hex
                return Unit
            }
            28 -> {
                val path = p1 as String
                state.value = path
                return Unit
            }
            else -> {
                // Any kind outside 0..28, including negative kinds, lands here and stores the
                // string unchanged.
                val hash = p1 as String
                state.value = hash
                return Unit
            }
        }
    }

}
