/*
 * Acts as a two-argument callback that renders PlanFeatureCard from the values captured at
 * construction. The incoming changed argument is ignored. Instead, changedBits with its lowest bit
 * forced on goes through m0.q_2.S, and defaultBits is passed unchanged.
 */
package app.settings

import com.veldafen.ai.domain.model.SubscriptionTier
import ui.PlanFeatureCard

class SubscriptionTierContent(
    @JvmField val title: String,
    @JvmField val subtitle: String,
    @JvmField val options: List<Any?>,
    @JvmField val style: e0.d_2,
    @JvmField val enabled: Boolean,
    @JvmField val selectedTier: SubscriptionTier,
    @JvmField val onTierSelected: Function1<SubscriptionTier, Unit>,
    @JvmField val onConfirm: Function1<SubscriptionTier, Unit>,
    @JvmField val changedBits: Int,
    @JvmField val defaultBits: Int
) : Function2<m0.l_2, Int, Unit> {

    override fun invoke(composer: m0.l_2, changed: Int) {
        // or 1 sets bit 0, so e.g. changedBits 6 becomes 7 before S is applied.
        val updateChanged = m0.q_2.S(this.changedBits or 1)

        PlanFeatureCard(
            this.title,
            this.subtitle,
            this.options,
            this.style,
            this.enabled,
            this.selectedTier,
            this.onTierSelected,
            this.onConfirm,
            composer,
            updateChanged,
            this.defaultBits
        )
    }
}
