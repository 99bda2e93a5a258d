/*
 * Wraps six captured values in an object usable wherever a no-argument composable lambda is
 * expected; invoking it forwards them to one call.
 */
package app.settings

import androidx.compose.runtime.Composable
import app.chat.ui.ExternalLinkOpener

internal class CloudItemComposable(
    private val label: String,
    private val subtitle: String,
    private val hint: String,
    private val minValue: Long,
    private val maxValue: Long,
    private val content: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // All six constructor values are passed in declaration order, so reordering the parameters
        // changes what the callee receives.
        ExternalLinkOpener.cloudItem(
            label,
            subtitle,
            hint,
            minValue,
            maxValue,
            content,
        )
    }
}
