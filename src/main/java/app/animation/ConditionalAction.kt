/*
 * Wraps an action as a no-argument callable that runs it only when enabled is true, for either
 * kind.
 */
package app.animation

class ConditionalAction(private val enabled: Boolean, private val action: () -> Unit, private val kind: Int) : () -> Unit {
    override fun invoke() = when (kind) {
        0 -> if (enabled) action() else Unit
        else -> if (enabled) action() else Unit
    }
}
