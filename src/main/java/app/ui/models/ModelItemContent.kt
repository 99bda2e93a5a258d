/*
 * Holds a composable's four arguments and its change flags so Compose can call it again later,
 * choosing which of two composables to run from the stored state.
 */
package app.ui.models

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/** Re-runs [entry] (state 0) or [ModelScreens.modelDetails] with the captured arguments. */
internal class ModelItemContent(
    val name: String,
    val size: Int?,
    val header: Long,
    val description: Long,
    private val changed: Int,
    private val state: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming changed argument is ignored; both branches use the flags stored at
     * construction.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Any nonzero state, not only 1, runs modelDetails.
        when (this.state) {
            // The stored flags get their lowest bit set before passing through updateChangedFlags.
            0 -> entry(name, size, header, description, composer, updateChangedFlags(this.changed or 1))
            else -> ModelScreens.modelDetails(name, size, header, description, composer, updateChangedFlags(this.changed or 1))
        }
    }
}
