/*
 * Font family known by a system name such as "sans-serif". toString returns the separate display
 * text, such as "FontFamily.SansSerif", not that name.
 */
package app.compose.data;

public final class NamedFontFamily extends FontFamilyBase {
    public final String displayName;
    public final String name;

    public NamedFontFamily(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public final String toString() {
        return this.displayName;
    }
}
