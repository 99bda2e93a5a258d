/*
 * Builds a table from DiffusionSampleMethod ordinal to case number, sized to the enum's constant
 * count at run time. EULER_A maps to 1, EULER to 2, on up to DDIM at 7; any other constant keeps
 * 0.
 */
package app.engine.jobs;

import com.veldafen.ai.domain.model.DiffusionSampleMethod;

// Maps DiffusionSampleMethod ordinals to the case numbers used by switch statements.
public abstract class DiffusionSampleMethodSwitchMap {
    public static final int[] $SwitchMap$com$orus$ai$domain$model$DiffusionSampleMethod;

    static {
        int[] ordinals = new int[DiffusionSampleMethod.values().length];
        try {
            // Each slot has its own guard, so a constant missing at run time only leaves its own
            // slot at 0. If LCM were absent, EULER would still map to 2 and DDIM to 7.
            ordinals[DiffusionSampleMethod.EULER_A.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[DiffusionSampleMethod.EULER.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[DiffusionSampleMethod.LCM.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[DiffusionSampleMethod.DPM_PLUS_PLUS_2M.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[DiffusionSampleMethod.DPM_PLUS_PLUS_2M_KARRAS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[DiffusionSampleMethod.DPM_PLUS_PLUS_SDE_KARRAS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[DiffusionSampleMethod.DDIM.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$orus$ai$domain$model$DiffusionSampleMethod = ordinals;
    }
}
