/*
 * Builds two lookup tables once, at class load, that turn enum ordinals into small case numbers:
 * one for AppThemeMode and one for AppearanceSheet. The AppThemeMode table is stored in the static
 * field.
 */
package app.appearance;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$app$appearance$ThemeMode;

    static {
        // AppThemeMode ordinals 0, 2 and 1 map to cases 1, 2 and 3, so case order differs from
        // declaration order.
        int[] themeModes = new int[AppThemeMode.values().length];
        try {
            themeModes[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppThemeMode system = AppThemeMode.SYSTEM;
            // Index 2 is written here, so AppThemeMode needs at least three constants; an index
            // error is not caught, and class initialisation would fail.
            themeModes[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppThemeMode system = AppThemeMode.SYSTEM;
            themeModes[1] = 3;
        } catch (NoSuchFieldError e) {
        }
        // AppearanceSheet ordinals 0–3 map to cases 1–4; fewer than four constants makes
        // initialisation throw.
        int[] settingTypes = new int[AppearanceSheet.values().length];
        try {
            settingTypes[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppearanceSheet theme = AppearanceSheet.THEME;
            settingTypes[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppearanceSheet theme = AppearanceSheet.THEME;
            settingTypes[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            AppearanceSheet theme = AppearanceSheet.THEME;
            settingTypes[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Ordinals left unassigned read as 0, a number no case here uses, so a lookup on them can
        // be told apart from every mapped constant.
        $SwitchMap$app$appearance$ThemeMode = themeModes;
    }
}
