/*
 * Abstract root of the font families, holding the shared instances: one default family and two
 * named families, sans-serif and monospace, each with its own display text.
 */
package app.compose.data;

public abstract class FontFamily {
    public static final FontFamilyCompanion Companion = new FontFamilyCompanion();
    public static final DefaultFontFamily defaultFamily = new DefaultFontFamily();
    public static final NamedFontFamily sansSerifFamily = new NamedFontFamily("sans-serif", "FontFamily.SansSerif");
    public static final NamedFontFamily monospaceFamily = new NamedFontFamily("monospace", "FontFamily.Monospace");
}
