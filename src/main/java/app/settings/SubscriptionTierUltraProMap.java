/*
 * Maps SubscriptionTier ordinals to switch case numbers in the reverse pairing: ULTRA is 1, PRO is
 * 2 and other tiers stay 0.
 */
package app.settings;

import com.veldafen.ai.domain.model.SubscriptionTier;

public abstract class SubscriptionTierUltraProMap {
    public static final int[] $SwitchMap$com$orus$ai$domain$model$SubscriptionTier;

    static {
        int[] iArr = new int[SubscriptionTier.values().length];
        try {
            // Using this table where the PRO-first one is expected would swap the branches for PRO
            // and ULTRA.
            iArr[SubscriptionTier.ULTRA.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[SubscriptionTier.PRO.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$orus$ai$domain$model$SubscriptionTier = iArr;
    }
}
