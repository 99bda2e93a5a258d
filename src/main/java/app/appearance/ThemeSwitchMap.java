/*
 * Builds a lookup table once, at class load, from AppearanceSheet ordinals to case numbers and
 * publishes it in the static field.
 */
package app.appearance;

/**
 * Maps AppearanceSheet ordinals 0–3 to cases 1–4. AppearanceSheet needs at least four constants, because
 * only NoSuchFieldError is caught.
 */
public abstract class ThemeSwitchMap {
    public static final int[] $SwitchMap$app$appearance$SettingType;

    static {
        int[] map = new int[AppearanceSheet.values().length];
        try {
            // Each try reads AppearanceSheet.THEME, so if that constant is missing at run time
            // every slot stays 0 instead of the class failing to load.
            AppearanceSheet theme = AppearanceSheet.THEME;
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppearanceSheet theme = AppearanceSheet.THEME;
            map[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppearanceSheet theme = AppearanceSheet.THEME;
            map[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppearanceSheet theme = AppearanceSheet.THEME;
            map[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$appearance$SettingType = map;
    }
}
