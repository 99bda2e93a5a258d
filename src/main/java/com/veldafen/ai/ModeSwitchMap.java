package com.veldafen.ai;

/**
 * Switch map from Mode ordinals to switch cases.
 */
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$com$orus$ai$Mode;

    static {
        // One slot per Screen constant (the first commit named the enum Mode); only Chat's gets 1, the rest stay 0.
        int[] mapping = new int[Screen.values().length];
        try {
            mapping[Screen.Chat.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$orus$ai$Mode = mapping;
    }
}
