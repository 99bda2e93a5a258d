/*
 * Every call returns source's current value, whatever kind is.
 */
package app.ui.widgets

class ValueProvider(
    private val source: ModelHolder,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> source.value
        else -> source.value
    }
}
