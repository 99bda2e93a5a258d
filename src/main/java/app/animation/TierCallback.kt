/*
 * Forwards a tap to onSelect with a value picked by kind.
 */
package app.animation

import com.veldafen.ai.domain.model.SubscriptionTier

class TierCallback(
    val kind: Int,
    val onSelect: Function1<Any?, Any?>?,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> onSelect?.invoke(SubscriptionTier.PRO)
            1 -> onSelect?.invoke(SubscriptionTier.ULTRA)
            // Unlike kinds 0 and 1, a null onSelect throws here.
            2 -> onSelect!!.invoke("")
            else -> onSelect!!.invoke(Unit)
        }
    }
}
