/*
 * Defers a button draw. It keeps every argument of one button call and, when invoked with a
 * composer, draws that button again with the same values. A kind of 0 picks ActionButton and any
 * other kind picks drawIconButton.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ui.models.drawIconButton
import kotlin.jvm.internal.Lambda

class ModelComposeLambda(
    private val id: Int,
    private val label: String,
    private val func: () -> Unit,
    private val value: Long,
    private val changed: Int,
    private val mask: Int,
    private val kind: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * The int argument is ignored; the saved change flags, with bit 1 set and passed through
     * updateChangedFlags, are used instead.
     */
    override fun invoke(composer: Composer, ignored: Int) {
        when (kind) {
            0 -> {
                ActionButton(id, label, func, value, composer, updateChangedFlags(changed or 1), mask)
                return
            }
            else -> {
                drawIconButton(id, label, func, value, composer, updateChangedFlags(changed or 1), mask)
                return
            }
        }
    }
}
