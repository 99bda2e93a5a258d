/*
 * Builds a table from MessageRole ordinal to case number: USER maps to 1, ASSISTANT to 2, SYSTEM
 * to 3, and any other constant to 0.
 */
package app.engine.jobs;

import com.veldafen.ai.domain.model.MessageRole;

// Maps MessageRole ordinals to the case numbers used by switch statements.
public abstract class MessageRoleSwitchMap {
    public static final int[] $SwitchMap$com$orus$ai$domain$model$MessageRole;

    static {
        int[] ordinals = new int[MessageRole.values().length];
        // Each assignment has its own guard, so a constant missing at run time leaves only its
        // slot at 0.
        try {
            ordinals[MessageRole.USER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[MessageRole.ASSISTANT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[MessageRole.SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$orus$ai$domain$model$MessageRole = ordinals;
    }
}
