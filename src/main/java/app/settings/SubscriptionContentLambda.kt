/*
 * Composable adapter that renders SubscriptionContent for one tier, using arguments captured at
 * construction. Because those values are fixed, a new instance is needed to show a changed loading
 * flag or billing cycle.
 */
package app.settings

import androidx.compose.runtime.Composable
import com.veldafen.ai.domain.model.SubscriptionTier

class SubscriptionContentLambda(
    private val tier: SubscriptionTier,
    private val isYearly: Boolean,
    private val activeTier: String?,
    private val isLoading: Boolean,
    private val onSubscribe: () -> Unit,
    private val onManage: () -> Unit,
    private val onRestore: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onToggleCycle: (Boolean) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are passed by position, so their order must match SubscriptionContent's
        // parameter list.
        SubscriptionContent(
            tier,
            isYearly,
            activeTier,
            isLoading,
            onSubscribe,
            onManage,
            onRestore,
            onDismiss,
            onToggleCycle,
        )
    }
}
