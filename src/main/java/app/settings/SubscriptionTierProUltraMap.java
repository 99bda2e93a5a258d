/*
 * Maps SubscriptionTier ordinals to switch case numbers: PRO is 1, ULTRA is 2 and any other tier
 * stays 0.
 */
package app.settings;

import com.veldafen.ai.domain.model.SubscriptionTier;

public abstract class SubscriptionTierProUltraMap {
    public static final int[] $SwitchMap$com$orus$ai$domain$model$SubscriptionTier;

    static {
        int[] iArr = new int[SubscriptionTier.values().length];
        // A tier missing at run time raises NoSuchFieldError, which is caught so its entry just
        // stays 0.
        try {
            iArr[SubscriptionTier.PRO.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[SubscriptionTier.ULTRA.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$orus$ai$domain$model$SubscriptionTier = iArr;
    }
}
