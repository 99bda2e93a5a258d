/*
 * Recomposition callback that calls a composable again with the captured icon, label, selection
 * and click handler. caseIndex 0 calls BoundaryClassifier.render, and any other value calls
 * PluginComposables.MenuItemRow. Both receive the same arguments and defaultFlags.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.cache.BoundaryClassifier
import app.settings.PluginComposables
import kotlin.jvm.internal.Lambda

/** Recomposition callback that calls one of two composables again with the captured arguments. */
internal class ComposeHostLambda(
    private val icon: Int,
    private val label: String,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
    private val caseIndex: Int,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        when (caseIndex) {
            0 -> {
                // The incoming changed argument is ignored. The flags come from the captured
                // changedFlags with the lowest bit set, adjusted by updateChangedFlags.
                val updated = updateChangedFlags(changedFlags or 1)
                BoundaryClassifier.render(icon, label, selected, onClick, composer, updated, defaultFlags)
            }
            else -> {
                // Same flag handling as case 0, so both composables get identical flags for
                // identical captured values.
                val updated = updateChangedFlags(changedFlags or 1)
                PluginComposables.MenuItemRow(icon, label, selected, onClick, composer, updated, defaultFlags)
            }
        }
    }
}
