/*
 * Maps PersonalityPreset ordinals to switch case numbers: CUSTOM gets 1 and every other preset
 * keeps 0.
 */
package app.settings;

import com.veldafen.ai.domain.model.PersonalityPreset;

public abstract class PersonalityPresetOrdinals {
    public static final int[] $SwitchMap$com$orus$ai$domain$model$PersonalityPreset;

    static {
        int[] iArr = new int[PersonalityPreset.values().length];
        try {
            iArr[PersonalityPreset.CUSTOM.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$orus$ai$domain$model$PersonalityPreset = iArr;
    }
}
