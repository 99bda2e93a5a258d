/*
 * Composable function object whose invocation only renders emptyState().
 */
package app.ui.models

import androidx.compose.runtime.Composable

class ModelSettingsContentWrapper(private val changedFlags: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        emptyState()
    }
}
