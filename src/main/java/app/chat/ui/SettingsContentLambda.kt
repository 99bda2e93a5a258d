/*
 * Wraps one of three composable calls in a two-argument function that receives the Composer and a
 * changed mask, so the same class can be handed to Compose as a restart lambda. Each constructor
 * fixes kind and places its arguments in the flag and three slots, and invoke casts them back for
 * that kind.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ui.util2.UiHelpers

/** Composable restart lambda shared by several screens; [kind] picks the content. */
class SettingsContentLambda private constructor(
    val kind: Int,
    val flag: Boolean,
    val leading: Any?,
    val middle: Any?,
    val trailing: Any?,
) : Function2<Any?, Any?, Any?> {
    /**
     * The changed argument is not stored. Instead, invoke passes a fixed value from
     * updateChangedFlags.
     */
    constructor(text: String, isThinking: Boolean, durationMs: Long?, expanded: y0.m_2, changed: Int) :
            this(0, isThinking, text, durationMs, expanded)

    constructor(show: Boolean, onDismiss: () -> Unit, newPin: String, currentInput: (String) -> Unit, changed: Int) :
            this(1, show, newPin, onDismiss, currentInput)

    constructor(enabled: Boolean, interactionSrc: w.k_2, label: k0.l2_2, onCheckedChange: e1.i1_2) :
            this(2, enabled, interactionSrc, label, onCheckedChange)

    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        val composer = arg1 as Composer
        when (kind) {
            0 -> ThinkingHeader(leading as String, flag, middle as Long?, trailing as y0.m_2, composer, updateChangedFlags(1))
            1 -> UiHelpers.PinDialog(flag, middle as () -> Unit, leading as String, trailing as (String) -> Unit, composer, updateChangedFlags(49))
            else -> if (((arg2 as Number).toInt() and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Changed flags, then the default mask for the two trailing float parameters.
                k0.e0_2.a.a(flag, leading as w.k_2, middle as k0.l2_2, trailing as e1.i1_2, 0.0f, 0.0f, composer, 12582912, 96)
            }
        }
        // Returns Unit whichever kind ran.
        return Unit
    }
}
