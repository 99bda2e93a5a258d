/*
 * Turns stored arguments into a Compose content lambda of type (Composer, Int) -> Unit, and the
 * variant fixed by the chosen constructor decides which of two rendering calls it makes.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import components.TextRowHelper

/**
 * Variant 0 renders a text row from two strings; variant 1 forwards a modifier and content.
 */
internal class ContentRenderer private constructor(
    private val variant: Int,
    private val value: Int,
    private val flags: Int,
    private val label: Any?,
    private val content: Any?
) : Function2<Composer, Int, Unit> {

    constructor(label: String, value: Int, flags: Int, text: String) : this(0, value, flags, label, text)

    constructor(
        modifier: Modifier,
        content: Function2<Composer, Int, Unit>,
        value: Int,
        flags: Int
    ) : this(1, value, flags, modifier, content)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // The stored mask gets its low bit set, so 4 becomes 5, and then passes through
        // updateChangedFlags as the changed value for the call.
        when (this.variant) {
            0 -> {
                TextRowHelper.render(this.value, this.label as String, this.content as String, composer, updateChangedFlags(this.flags or 1))
            }
            else -> {
                // In this variant value, not flags, supplies the changed mask, and flags is passed
                // as the final argument; label and content carry the Modifier and the lambda.
                r1.z0_2.c(this.label as Modifier, this.content as Function2<Composer, Int, Unit>, composer, updateChangedFlags(this.value or 1), this.flags)
            }
        }
    }
}
