/*
 * Builds a table, at class load, that maps each CompatibilityLevel ordinal to a case number from 1
 * to 4, in the order OPTIMAL, GOOD, DEMANDING, INCOMPATIBLE. Ordinals not covered keep the value
 * 0.
 */
package app.ui.models;

import com.veldafen.ai.domain.model.CompatibilityLevel;

public abstract class CompatibilityLevelMapping {
    public static final int[] $SwitchMap$com$orus$ai$domain$model$CompatibilityLevel;

    static {
        int[] is = new int[CompatibilityLevel.values().length];
        // Each constant is set in its own try block, so a constant missing at run time only leaves
        // its slot at 0 and does not abort the whole initializer.
        try {
            is[CompatibilityLevel.OPTIMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[CompatibilityLevel.GOOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[CompatibilityLevel.DEMANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[CompatibilityLevel.INCOMPATIBLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$orus$ai$domain$model$CompatibilityLevel = is;
    }
}
