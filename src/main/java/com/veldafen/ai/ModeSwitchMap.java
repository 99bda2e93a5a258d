package com.veldafen.ai;

/**
 * Switch map from Mode ordinals to switch cases.
 */
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$com$orus$ai$Mode;

    static {
        // One slot per Mode constant; only index 5 gets 1, the rest stay 0.
        int[] mapping = new int[Mode.values().length];
        try {
            Mode chat = Mode.Chat;
            mapping[5] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$orus$ai$Mode = mapping;
    }
}
