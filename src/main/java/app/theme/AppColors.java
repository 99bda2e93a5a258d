package app.theme;

import app.ai.tasks.CompositionLocalKey;
import app.ai.tasks.UiComposer;
import app.ai.tasks.UiComposerImpl;

import app.theme.color.ColorFunctions;

/**
 * Two fixed palettes and the composition local that carries the active one.
 */
public abstract class AppColors {
    public static final AppUiColors darkColors;
    public static final AppUiColors lightColors;
    public static final CompositionLocalKey LocalAppColors;

    static {
        long darkBg;
        long darkSurfaceSolid;
        long darkSurface2;
        long darkText;
        long darkText2;
        long darkAccent;
        long darkBorder;
        // Arguments run left to right, so darkBg and the other captured locals are set before the
        // trailing eight slots, background through profileBlue, reuse them.
        darkColors = new AppUiColors(true, darkBg = ColorFunctions.colorOf(4278190080L), ColorFunctions.colorOf(2820414494L),
                darkSurfaceSolid = ColorFunctions.colorOf(4280032286L), darkSurface2 = ColorFunctions.colorOf(4281084974L),
                darkText = ColorFunctions.colorOf(4294309367L), darkText2 = ColorFunctions.colorOf(4288782758L),
                ColorFunctions.colorOf(4286348418L), darkAccent = ColorFunctions.colorOf(4294967295L),
                ColorFunctions.colorOf(4278190080L), ColorFunctions.colorOfInt(788529151),
                darkBorder = ColorFunctions.colorOfInt(352321535), ColorFunctions.colorOfInt(704643071),
                ColorFunctions.colorOf(4294919482L), ColorFunctions.colorOf(4281389400L), ColorFunctions.colorOf(2348810240L),
                ColorFunctions.colorOf(4281084974L), ColorFunctions.colorOf(4294309367L), darkBg, darkSurfaceSolid,
                darkSurface2, darkSurface2, darkBorder, darkText, darkText2, darkAccent);
        long lightBg;
        long lightSurfaceSolid;
        long lightSurface2;
        long lightText;
        long lightText2;
        long lightAccent;
        long lightBorder;
        // Same layout as the dark set; only the constants differ.
        lightColors = new AppUiColors(false, lightBg = ColorFunctions.colorOf(4294111990L), ColorFunctions.colorOf(3103784959L),
                lightSurfaceSolid = ColorFunctions.colorOf(4294967295L), lightSurface2 = ColorFunctions.colorOf(4293256682L),
                lightText = ColorFunctions.colorOf(4280098079L), lightText2 = ColorFunctions.colorOf(4285427315L),
                ColorFunctions.colorOf(4288190621L), lightAccent = ColorFunctions.colorOf(4280098079L),
                ColorFunctions.colorOf(4294967295L), ColorFunctions.colorOfInt(520093696),
                lightBorder = ColorFunctions.colorOfInt(251658240), ColorFunctions.colorOfInt(520093696),
                ColorFunctions.colorOf(4294916912L), ColorFunctions.colorOf(4281648985L), ColorFunctions.colorOfInt(1191182336),
                ColorFunctions.colorOf(4293519854L), ColorFunctions.colorOf(4280098079L), lightBg, lightSurfaceSolid,
                lightSurface2, lightSurface2, lightBorder, lightText, lightText2, lightAccent);
        LocalAppColors = new CompositionLocalKey(AppColorsDefaults.DEFAULT);
    }

    /**
     * Casts to UiComposerImpl, so any other UiComposer implementation fails with
     * ClassCastException.
     */
    public static final AppUiColors currentAppColors(UiComposer composer) {
        return (AppUiColors) ((UiComposerImpl) composer).consume(LocalAppColors);
    }
}
