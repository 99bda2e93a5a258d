/*
 * The default font family, with no name of its own; it prints as FontFamily.Default.
 */
package app.compose.data;

public final class DefaultFontFamily extends FontFamilyBase {
    @Override
    public final String toString() {
        return "FontFamily.Default";
    }
}
