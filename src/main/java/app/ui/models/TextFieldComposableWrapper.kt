/*
 * Composable function object that draws one of two kinds of field from its captured arguments.
 * Kind 0 calls drawTextAction with the label, callback, value, modifier and enabled flag. Kind 1
 * calls b on the captured o1_2.
 */
package app.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class TextFieldComposableWrapper private constructor(
    private val kind: Int,
    private val label: Any?,
    private val onValueChange: Any?,
    private val value: Any?,
    private val theme: Modifier,
    private val enabled: Boolean,
    private val changedFlags: Int,
    private val extraFlags: Int
) : @Composable () -> Unit {

    constructor(
        label: String,
        onValueChange: (String) -> Unit,
        value: String,
        theme: Modifier,
        enabled: Boolean,
        changedFlags: Int,
        extraFlags: Int
    ) : this(0, label, onValueChange, value, theme, enabled, changedFlags, extraFlags)

    /**
     * This constructor stores style in the onValueChange slot and item in the value slot, and
     * invoke casts them back by kind. The slot order must therefore stay matched between this
     * constructor and invoke.
     */
    constructor(
        owner: k0.o1_2,
        item: k0.y1_2,
        theme: Modifier,
        style: k0.k1_2,
        enabled: Boolean,
        changedFlags: Int,
        extraFlags: Int
    ) : this(1, owner, style, item, theme, enabled, changedFlags, extraFlags)

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> drawTextAction(
                label as String,
                onValueChange as (String) -> Unit,
                value as String,
                theme,
                enabled
            )
            else -> (label as k0.o1_2).b(value as k0.y1_2, theme, onValueChange as k0.k1_2, enabled)
        }
    }
}
