/*
 * Builds tables once, when the class loads, that turn enum ordinals into dense case numbers for
 * switch statements over VoiceState and VoiceAction.
 */
package app.chat.ui;

// Switch tables for VoiceState and VoiceAction ordinals
public abstract class StateMapping {
    /**
     * Indexed by VoiceState ordinal; slots that are never assigned stay 0, which no case number
     * uses.
     */
    public static final int[] $SwitchMap$app$chat$ui$VoiceState;

    static {
        // Sized from values(), so writing ordinal 4 needs at least five constants. Ordinals 0, 1,
        // 3, 2 and 4 map to 1 through 5 in that order; for example, ordinal 3 selects case 3 and
        // ordinal 2 selects case 4.
        int[] stateMap = new int[VoiceState.values().length];
        try {
            // Each assignment sits in its own try, so a NoSuchFieldError from touching one
            // constant still leaves the other entries filled.
            stateMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState idle = VoiceState.IDLE;
            stateMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState idle = VoiceState.IDLE;
            stateMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState idle = VoiceState.IDLE;
            stateMap[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceState idle = VoiceState.IDLE;
            stateMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$chat$ui$VoiceState = stateMap;
        // Ordinal 5 maps to 1, ordinal 4 to 2, and ordinals 0 to 3 map to 3 through 6.
        int[] actionMap = new int[VoiceAction.values().length];
        try {
            actionMap[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceAction startListening = VoiceAction.START_LISTENING;
            actionMap[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceAction startListening = VoiceAction.START_LISTENING;
            actionMap[0] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceAction startListening = VoiceAction.START_LISTENING;
            actionMap[1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceAction startListening = VoiceAction.START_LISTENING;
            actionMap[2] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            VoiceAction startListening = VoiceAction.START_LISTENING;
            actionMap[3] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
