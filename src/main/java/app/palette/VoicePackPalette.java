/*
 * VoicePackPalette holds four packed colour longs and builds six fixed palettes once, in the
 * static initializer. Equality goes through ColorUtils.sameColor, hashing uses the raw longs, and
 * toString renders each colour with ColorUtils.colorString, always in the order deep, upper,
 * lower, milk. defaultPalette is the same object as blue, not a copy.
 */
package app.palette;

import app.graphics.ColorFactory;
import app.graphics.ColorUtils;

public final class VoicePackPalette {
    public static final VoicePalettesKt Companion = new VoicePalettesKt();
    public static final VoicePackPalette blue;
    public static final VoicePackPalette teal;
    public static final VoicePackPalette sunset;
    public static final VoicePackPalette plum;
    public static final VoicePackPalette forest;
    public static final VoicePackPalette honey;
    public static final VoicePackPalette defaultPalette;
    /**
     * Field declaration order differs from the constructor parameter order, which is deep, upper,
     * lower, milk.
     */
    public final long deepColor;
    public final long lowerColor;
    public final long milkColor;
    public final long upperColor;

    static {
        // Each palette takes four ColorFactory.rgb values with red, green and blue given as
        // fractions. The four locals map in order to deepColor, upperColor, lowerColor and
        // milkColor. In blue, the red channel climbs 0.36, 0.48, 0.72, 0.89 across them.
        long secondary = ColorFactory.rgb(0.36f, 0.39f, 0.985f, null, 24);
        long userBubble = ColorFactory.rgb(0.48f, 0.56f, 0.985f, null, 24);
        long assistantBubble = ColorFactory.rgb(0.72f, 0.78f, 0.975f, null, 24);
        long input = ColorFactory.rgb(0.89f, 0.92f, 0.995f, null, 24);
        VoicePackPalette blue2 = new VoicePackPalette(secondary, userBubble, assistantBubble, input);
        blue = blue2;
        long secondary2 = ColorFactory.rgb(0.0f, 0.45f, 0.55f, null, 24);
        long userBubble2 = ColorFactory.rgb(0.0f, 0.72f, 0.86f, null, 24);
        long assistantBubble2 = ColorFactory.rgb(0.42f, 0.88f, 0.84f, null, 24);
        long input2 = ColorFactory.rgb(0.88f, 0.98f, 0.96f, null, 24);
        VoicePackPalette teal2 = new VoicePackPalette(secondary2, userBubble2, assistantBubble2, input2);
        teal = teal2;
        long secondary3 = ColorFactory.rgb(0.78f, 0.28f, 0.12f, null, 24);
        long userBubble3 = ColorFactory.rgb(0.96f, 0.48f, 0.05f, null, 24);
        long assistantBubble3 = ColorFactory.rgb(1.0f, 0.7f, 0.45f, null, 24);
        long input3 = ColorFactory.rgb(1.0f, 0.94f, 0.9f, null, 24);
        VoicePackPalette sunset2 = new VoicePackPalette(secondary3, userBubble3, assistantBubble3, input3);
        sunset = sunset2;
        long secondary4 = ColorFactory.rgb(0.52f, 0.12f, 0.5f, null, 24);
        long userBubble4 = ColorFactory.rgb(0.84f, 0.28f, 0.65f, null, 24);
        long assistantBubble4 = ColorFactory.rgb(0.95f, 0.6f, 0.82f, null, 24);
        long input4 = ColorFactory.rgb(0.99f, 0.93f, 0.97f, null, 24);
        VoicePackPalette plum2 = new VoicePackPalette(secondary4, userBubble4, assistantBubble4, input4);
        plum = plum2;
        long secondary5 = ColorFactory.rgb(0.02f, 0.38f, 0.28f, null, 24);
        long userBubble5 = ColorFactory.rgb(0.06f, 0.72f, 0.5f, null, 24);
        long assistantBubble5 = ColorFactory.rgb(0.44f, 0.9f, 0.72f, null, 24);
        long input5 = ColorFactory.rgb(0.9f, 0.99f, 0.96f, null, 24);
        VoicePackPalette forest2 = new VoicePackPalette(secondary5, userBubble5, assistantBubble5, input5);
        forest = forest2;
        long secondary6 = ColorFactory.rgb(0.7f, 0.35f, 0.05f, null, 24);
        long userBubble6 = ColorFactory.rgb(0.95f, 0.62f, 0.05f, null, 24);
        long assistantBubble6 = ColorFactory.rgb(0.98f, 0.82f, 0.32f, null, 24);
        long input6 = ColorFactory.rgb(0.99f, 0.97f, 0.78f, null, 24);
        VoicePackPalette honey2 = new VoicePackPalette(secondary6, userBubble6, assistantBubble6, input6);
        honey = honey2;
        // Because this assigns the blue instance itself, defaultPalette == blue holds by
        // reference.
        defaultPalette = blue2;
    }

    /**
     * The constructor assigns the arguments in parameter order, so callers must pass deep, upper,
     * lower, milk. Swapping the middle two silently changes the palette.
     */
    public VoicePackPalette(long deepColor, long upperColor, long lowerColor, long milkColor) {
        this.deepColor = deepColor;
        this.upperColor = upperColor;
        this.lowerColor = lowerColor;
        this.milkColor = milkColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VoicePackPalette)) {
            return false;
        }
        VoicePackPalette voicePackPalette = (VoicePackPalette) other;
        // The four colours are compared in the same order hashCode combines them, and the first
        // mismatch returns false.
        if (!ColorUtils.sameColor(this.deepColor, voicePackPalette.deepColor)) {
            return false;
        }
        if (!ColorUtils.sameColor(this.upperColor, voicePackPalette.upperColor)) {
            return false;
        }
        if (!ColorUtils.sameColor(this.lowerColor, voicePackPalette.lowerColor)) {
            return false;
        }
        if (!ColorUtils.sameColor(this.milkColor, voicePackPalette.milkColor)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is the usual 31-multiplier chain: ((deep·31 + upper)·31 + lower)·31 + milk, each
        // term being Long.hashCode of the packed value.
        return Long.hashCode(this.milkColor) + (((Long.hashCode(this.deepColor) * 31 + Long.hashCode(this.upperColor)) * 31) + Long.hashCode(this.lowerColor)) * 31;
    }

    @Override
    public final String toString() {
        String deep = ColorUtils.colorString(this.deepColor);
        String upper = ColorUtils.colorString(this.upperColor);
        String lower = ColorUtils.colorString(this.lowerColor);
        String milk = ColorUtils.colorString(this.milkColor);
        // The output looks like "VoicePackPalette(deepColor=…, upperColor=…, lowerColor=…,
        // milkColor=…)", with each value formatted by ColorUtils.colorString.
        StringBuilder builder = new StringBuilder("VoicePackPalette(deepColor=").append(deep).append(", upperColor=").append(upper).append(", lowerColor=");
        builder.append(lower);
        builder.append(", milkColor=");
        builder.append(milk);
        builder.append(")");
        return builder.toString();
    }
}
