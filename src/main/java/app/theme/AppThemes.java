package app.theme;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import app.ai.tasks.ComposeUpdater;
import app.ai.tasks.ScopeUpdateRecord;
import app.ai.tasks.UiComposer;
import app.ai.tasks.UiComposerImpl;

import app.compose.state.ListItemState;
import app.compose.state.ListItemStateFactory;

import app.lambdas.ModelStateAction;
import app.lambdas.ScreenContentLambda2;

import app.motion.AnimationFactory;
import app.motion.MotionSpecs;

import app.theme.color.ColorFunctions;
import app.theme.color.ColorUtils;

import app.ui.composable.ComposableBlock;
import app.ui.composable.ComposableLambdaFactory;

/**
 * Fixed light and dark schemes plus AppTheme, which blends them as the dark flag changes.
 */
public abstract class AppThemes {
    public static final ListItemState darkScheme;
    public static final ListItemState lightScheme;

    static {
        // Both schemes pass identical zero slots and trailing ints, so they differ only in their
        // ColorPalette inputs.
        darkScheme = ListItemStateFactory.createDarkScheme(ColorPalette.darkPrimary, ColorPalette.darkOnPrimary, ColorPalette.darkPrimaryContainer, ColorPalette.darkOnPrimaryContainer, 0L, ColorPalette.darkSecondary, ColorPalette.darkOnSecondary, ColorPalette.darkSecondaryContainer, ColorPalette.darkOnSecondaryContainer, ColorPalette.darkTertiary, ColorPalette.darkOnTertiary, ColorPalette.darkTertiaryContainer, ColorPalette.darkOnTertiaryContainer, ColorPalette.darkBackground, ColorPalette.darkOnBackground, ColorPalette.darkSurface, ColorPalette.darkOnSurface, ColorPalette.darkSurfaceVariant, ColorPalette.darkOnSurfaceVariant, 0L, 0L, 0L, ColorPalette.darkError, ColorPalette.darkOnError, ColorPalette.darkErrorContainer, ColorPalette.darkOnErrorContainer, 0L, 0L, ColorPalette.darkScrim, 0L, 0L, 0L, 0L, 0L, -1288175600, 15);
        lightScheme = ListItemStateFactory.createLightScheme(ColorPalette.lightPrimary, ColorPalette.lightOnPrimary, ColorPalette.lightPrimaryContainer, ColorPalette.lightOnPrimaryContainer, 0L, ColorPalette.lightSecondary, ColorPalette.lightOnSecondary, ColorPalette.lightSecondaryContainer, ColorPalette.lightOnSecondaryContainer, ColorPalette.lightTertiary, ColorPalette.lightOnTertiary, ColorPalette.lightTertiaryContainer, ColorPalette.lightOnTertiaryContainer, ColorPalette.lightBackground, ColorPalette.lightOnBackground, ColorPalette.lightSurface, ColorPalette.lightOnSurface, ColorPalette.lightSurfaceVariant, ColorPalette.lightOnSurfaceVariant, 0L, 0L, 0L, ColorPalette.lightError, ColorPalette.lightOnError, ColorPalette.lightErrorContainer, ColorPalette.lightOnErrorContainer, 0L, 0L, ColorPalette.lightScrim, 0L, 0L, 0L, 0L, 0L, -1288175600, 15);
    }

    /**
     * z selects dark; colorUtils is an optional custom accent and may be null; i carries the
     * caller's change flags.
     */
    public static final void AppTheme(final boolean z, final ColorUtils colorUtils, final ComposableBlock composableBlock, UiComposer composer, final int i) {
        UiComposerImpl composerImplStartRestartGroup = (UiComposerImpl) composer;
        composerImplStartRestartGroup.startRestartGroup(-692755439);
        // Worked: with z and colorUtils unchanged, 2, 16 and 384 are OR'd into i, adding 402.
        int i2 = i | (composerImplStartRestartGroup.changed(z) ? 4 : 2) | (composerImplStartRestartGroup.changed(colorUtils) ? 32 : 16) | 384;
        // nothing changed and the composer may skip this group
        if ((i2 & 1171) == 1170 && composerImplStartRestartGroup.getSkipping()) {
            composerImplStartRestartGroup.skipToGroupEnd();
        } else {
            composerImplStartRestartGroup.startDefaults();
            // Defaults are skipped only when the lowest bit of i is set and they are still valid.
            if ((i & 1) != 0 && !composerImplStartRestartGroup.getDefaultsInvalid()) {
                composerImplStartRestartGroup.skipToGroupEnd();
            }
            composerImplStartRestartGroup.endDefaults();
            Context context = (Context) composerImplStartRestartGroup.consume(AndroidCompositionLocals_androidKt.b);
            // The target is 1 for dark and 0 for light; every lerp below takes light first and
            // dark second, so frames mid-transition mix both.
            float floatValue = ((Number) AnimationFactory.animateFloat(z ? 1.0f : 0.0f, MotionSpecs.tweenSpec(220, 6, null), "appThemeTransition", null, composerImplStartRestartGroup, 3120, 20).getValue()).floatValue();
            // The copy starts from the scheme z picks; the listed colours overwrite it with
            // blends.
            ListItemState listItemState = z ? darkScheme : lightScheme;
            ListItemState listItemStateCopy = ListItemState.copy(listItemState,
                    ColorFunctions.lerpColor(floatValue, lightScheme.primary, darkScheme.primary),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onPrimary, darkScheme.onPrimary),
                    ColorFunctions.lerpColor(floatValue, lightScheme.primaryContainer, darkScheme.primaryContainer),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onPrimaryContainer, darkScheme.onPrimaryContainer),
                    ColorFunctions.lerpColor(floatValue, lightScheme.secondary, darkScheme.secondary),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onSecondary, darkScheme.onSecondary),
                    ColorFunctions.lerpColor(floatValue, lightScheme.secondaryContainer, darkScheme.secondaryContainer),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onSecondaryContainer, darkScheme.onSecondaryContainer),
                    ColorFunctions.lerpColor(floatValue, lightScheme.tertiary, darkScheme.tertiary),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onTertiary, darkScheme.onTertiary),
                    ColorFunctions.lerpColor(floatValue, lightScheme.tertiaryContainer, darkScheme.tertiaryContainer),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onTertiaryContainer, darkScheme.onTertiaryContainer),
                    ColorFunctions.lerpColor(floatValue, lightScheme.background, darkScheme.background),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onBackground, darkScheme.onBackground),
                    ColorFunctions.lerpColor(floatValue, lightScheme.surface, darkScheme.surface),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onSurface, darkScheme.onSurface),
                    ColorFunctions.lerpColor(floatValue, lightScheme.surfaceVariant, darkScheme.surfaceVariant),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onSurfaceVariant, darkScheme.onSurfaceVariant),
                    ColorFunctions.lerpColor(floatValue, lightScheme.error, darkScheme.error),
                    ColorFunctions.lerpColor(floatValue, lightScheme.onError, darkScheme.onError),
                    ColorFunctions.lerpColor(floatValue, lightScheme.outline, darkScheme.outline),
                    ColorFunctions.lerpColor(floatValue, lightScheme.outlineVariant, darkScheme.outlineVariant),
                    ColorFunctions.lerpColor(floatValue, lightScheme.surfaceContainer, darkScheme.surfaceContainer),
                    1933049872);
            AppUiColors lightColors = AppColors.lightColors;
            AppUiColors darkColors = AppColors.darkColors;
            // Only the seventeen base colours are blended; the alias slots reuse these values
            // below.
            long jLerpColor = ColorFunctions.lerpColor(floatValue, lightColors.bg, darkColors.bg);
            long jLerpColor2 = ColorFunctions.lerpColor(floatValue, lightColors.surface, darkColors.surface);
            long jLerpColor3 = ColorFunctions.lerpColor(floatValue, lightColors.surfaceSolid, darkColors.surfaceSolid);
            long jLerpColor4 = ColorFunctions.lerpColor(floatValue, lightColors.surface2, darkColors.surface2);
            long jLerpColor5 = ColorFunctions.lerpColor(floatValue, lightColors.text, darkColors.text);
            long jLerpColor6 = ColorFunctions.lerpColor(floatValue, lightColors.text2, darkColors.text2);
            long jLerpColor7 = ColorFunctions.lerpColor(floatValue, lightColors.text3, darkColors.text3);
            long jLerpColor8 = ColorFunctions.lerpColor(floatValue, lightColors.accent, darkColors.accent);
            long jLerpColor9 = ColorFunctions.lerpColor(floatValue, lightColors.accentInk, darkColors.accentInk);
            long jLerpColor10 = ColorFunctions.lerpColor(floatValue, lightColors.accentSoft, darkColors.accentSoft);
            long jLerpColor11 = ColorFunctions.lerpColor(floatValue, lightColors.border, darkColors.border);
            long jLerpColor12 = ColorFunctions.lerpColor(floatValue, lightColors.borderStrong, darkColors.borderStrong);
            long jLerpColor13 = ColorFunctions.lerpColor(floatValue, lightColors.danger, darkColors.danger);
            long jLerpColor14 = ColorFunctions.lerpColor(floatValue, lightColors.success, darkColors.success);
            long jLerpColor15 = ColorFunctions.lerpColor(floatValue, lightColors.scrim, darkColors.scrim);
            long jLerpColor16 = ColorFunctions.lerpColor(floatValue, lightColors.userBubble, darkColors.userBubble);
            long jLerpColor17 = ColorFunctions.lerpColor(floatValue, lightColors.userBubbleText, darkColors.userBubbleText);
            // isDark is z at once while the colours are still blending; the aliases take bg,
            // surfaceSolid, surface2 twice, border, text, text2 and accent, as in AppColors.
            AppUiColors appUiColors = new AppUiColors(z, jLerpColor, jLerpColor2, jLerpColor3, jLerpColor4, jLerpColor5, jLerpColor6, jLerpColor7, jLerpColor8, jLerpColor9, jLerpColor10, jLerpColor11, jLerpColor12, jLerpColor13, jLerpColor14, jLerpColor15, jLerpColor16, jLerpColor17, jLerpColor, jLerpColor3, jLerpColor4, jLerpColor4, jLerpColor11, jLerpColor5, jLerpColor6, jLerpColor8);
            // a custom accent replaces the scheme's primary colours
            if (colorUtils != null) {
                // Worked: an accent with luminance 0.6 gets the fixed dark colour as its
                // on-colour, one at 0.4 gets white.
                long j = colorUtils.value;
                long jColorOf;
                if (ColorFunctions.luminance(j) > 0.5f) {
                    jColorOf = ColorFunctions.colorOf(4279246875L);
                } else {
                    jColorOf = ColorUtils.WHITE;
                }
                // Only the first two colour arguments carry values here.
                listItemStateCopy = ListItemState.copy(listItemStateCopy, j, jColorOf, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -4);
            }
            // ... and the app's accent colours
            if (colorUtils != null) {
                long j2 = colorUtils.value;
                // In light mode an accent above 0.85 luminance is replaced by the constant also
                // used for light text, so a near-white accent is not used on the light palette.
                if (!z && ColorFunctions.luminance(j2) > 0.85f) {
                    j2 = ColorFunctions.colorOf(4280098079L);
                }
                long jColorOf2;
                // The threshold here is 0.55, not 0.5: at luminance 0.52 the scheme on-colour is
                // the dark constant but accentInk is white.
                if (ColorFunctions.luminance(j2) < 0.55f) {
                    jColorOf2 = ColorUtils.WHITE;
                } else {
                    jColorOf2 = ColorFunctions.colorOf(4278190080L);
                }
                // The soft accent is the same colour at alpha 0.18 in dark mode and 0.14 in light.
                long jWithAlpha = ColorUtils.withAlpha(z ? 0.18f : 0.14f, j2);
                // Only accent, accentInk and accentSoft differ from the default build; profileBlue
                // keeps the blended palette accent.
                appUiColors = new AppUiColors(z, jLerpColor, jLerpColor2, jLerpColor3, jLerpColor4, jLerpColor5, jLerpColor6, jLerpColor7, j2, jColorOf2, jWithAlpha, jLerpColor11, jLerpColor12, jLerpColor13, jLerpColor14, jLerpColor15, jLerpColor16, jLerpColor17, jLerpColor, jLerpColor3, jLerpColor4, jLerpColor4, jLerpColor11, jLerpColor5, jLerpColor6, jLerpColor8);
            }
            // Content sees the scheme through the lambda and the app colours through
            // LocalAppColors.
            ComposeUpdater.provide(AppColors.LocalAppColors.provides(appUiColors), ComposableLambdaFactory.create(composerImplStartRestartGroup, 602220369, new ScreenContentLambda2(listItemStateCopy, 11, composableBlock)), composerImplStartRestartGroup, 48);
        }
        ScopeUpdateRecord scopeUpdateRecordEndRestartGroup = composerImplStartRestartGroup.endRestartGroup();
        // The restart block captures the same four arguments for recomposing this scope.
        if (scopeUpdateRecordEndRestartGroup != null) {
            scopeUpdateRecordEndRestartGroup.block = new ModelStateAction(z, colorUtils, composableBlock, i, 3);
        }
    }
}
