/*
 * Calls onToggle with the inverse of the captured checked value; every kind behaves the same.
 */
package app.appearance

class ToggleLambda(
    private val onToggle: (Boolean) -> Unit,
    private val checked: Boolean,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> { onToggle(!checked) }
            1 -> { onToggle(!checked) }
            else -> { onToggle(!checked) }
        }
    }
}
