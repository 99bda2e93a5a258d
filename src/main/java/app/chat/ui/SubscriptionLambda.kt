/*
 * Captures the subscription screen's flags, items, tier, product and callbacks and, when invoked
 * during composition, forwards them unchanged and in constructor order to
 * EmptyListHolder.SubscriptionContent. Each invocation reuses the values given at construction.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.veldafen.ai.domain.model.SubscriptionTier

class SubscriptionLambda(
    private val enabled: Boolean,
    private val onBack: () -> Unit,
    private val items: List<Any?>,
    private val title: String,
    private val onSelect: (Any?) -> Unit,
    private val onDismiss: () -> Unit,
    private val onChange: (Any?) -> Unit,
    private val onSave: () -> Unit,
    private val onCancel: () -> Unit,
    private val onRetry: () -> Unit,
    private val onManage: () -> Unit,
    private val onTerms: () -> Unit,
    private val onPrivacy: () -> Unit,
    private val onHelp: () -> Unit,
    private val tier: SubscriptionTier,
    private val productId: String,
    private val viewState: e1.m0_2,
    private val source: String,
    private val colors: Modifier,
) {
    @Composable
    operator fun invoke() {
        // The order must track SubscriptionContent's parameters exactly. Neighbours share types,
        // such as nine () -> Unit callbacks and two (Any?) -> Unit ones, so a swap compiles
        // silently and wires the wrong action.
        EmptyListHolder.SubscriptionContent(
            enabled, onBack, items, title, onSelect, onDismiss, onChange, onSave, onCancel,
            onRetry, onManage, onTerms, onPrivacy, onHelp, tier, productId, viewState, source,
            colors
        )
    }
}
