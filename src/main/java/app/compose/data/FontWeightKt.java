/*
 * Static getters that return FontWeight's Bold, Medium, Normal and Light fields, so each call
 * hands back whatever object that field holds.
 */
package app.compose.data;

public final class FontWeightKt {
    public static FontWeight getBold() {
        return FontWeight.Bold;
    }

    public static FontWeight getMedium() {
        return FontWeight.Medium;
    }

    public static FontWeight getNormal() {
        return FontWeight.Normal;
    }

    public static FontWeight getLight() {
        return FontWeight.Light;
    }
}
