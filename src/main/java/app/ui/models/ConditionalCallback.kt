/*
 * Runs no action while suppressed is true, and otherwise runs firstAction or secondAction,
 * depending on preferFirst.
 */
package app.ui.models

class ConditionalCallback(
    private val suppressed: Boolean,
    private val preferFirst: Boolean,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Suppression wins over preferFirst, so neither action runs.
        if (suppressed) {
            return
        }
        if (preferFirst) {
            firstAction.invoke()
        } else {
            secondAction.invoke()
        }
    }
}
