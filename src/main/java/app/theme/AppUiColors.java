package app.theme;

import app.lambdas.ComposeHelpers;

import app.theme.color.ColorUtils;

import hashing.HashUtils;

/**
 * Immutable set of packed colour longs; the last eight fields repeat earlier roles under other
 * names.
 */
public final class AppUiColors {
    public final boolean isDark;
    public final long bg;
    public final long surface;
    public final long surfaceSolid;
    public final long surface2;
    public final long text;
    public final long text2;
    public final long text3;
    public final long accent;
    public final long accentInk;
    public final long accentSoft;
    public final long border;
    public final long borderStrong;
    public final long danger;
    public final long success;
    public final long scrim;
    public final long userBubble;
    public final long userBubbleText;
    /**
     * In both builders these start as copies of bg, surfaceSolid, surface2 (twice), border, text,
     * text2 and accent; a custom accent in AppTheme leaves profileBlue on the palette accent.
     */
    public final long background;
    public final long card;
    public final long button;
    public final long control;
    public final long divider;
    public final long primaryText;
    public final long secondaryText;
    public final long profileBlue;

    /**
     * Twenty-five colours taken by position in field order; swapping two still compiles and only
     * shows on screen.
     */
    public AppUiColors(boolean isDark, long bg, long surface, long surfaceSolid, long surface2, long text, long text2, long text3, long accent, long accentInk, long accentSoft, long border, long borderStrong, long danger, long success, long scrim, long userBubble, long userBubbleText, long background, long card, long button, long control, long divider, long primaryText, long secondaryText, long profileBlue) {
        this.isDark = isDark;
        this.bg = bg;
        this.surface = surface;
        this.surfaceSolid = surfaceSolid;
        this.surface2 = surface2;
        this.text = text;
        this.text2 = text2;
        this.text3 = text3;
        this.accent = accent;
        this.accentInk = accentInk;
        this.accentSoft = accentSoft;
        this.border = border;
        this.borderStrong = borderStrong;
        this.danger = danger;
        this.success = success;
        this.scrim = scrim;
        this.userBubble = userBubble;
        this.userBubbleText = userBubbleText;
        this.background = background;
        this.card = card;
        this.button = button;
        this.control = control;
        this.divider = divider;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.profileBlue = profileBlue;
    }

    /**
     * Only some colours have getters; the rest are read as public fields.
     */
    public final long getAccent() {
        return this.accent;
    }

    public final long getAccentInk() {
        return this.accentInk;
    }

    public final long getBg() {
        return this.bg;
    }

    public final long getBorder() {
        return this.border;
    }

    public final long getDanger() {
        return this.danger;
    }

    public final long getSurface2() {
        return this.surface2;
    }

    public final long getSurfaceSolid() {
        return this.surfaceSolid;
    }

    public final long getText() {
        return this.text;
    }

    public final long getText2() {
        return this.text2;
    }

    public final long getText3() {
        return this.text3;
    }

    /**
     * Colours are compared with ColorUtils.isColorEqual; a new field must be added to equals,
     * hashCode and toString together.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppUiColors)) {
            return false;
        }
        AppUiColors appUiColors = (AppUiColors) obj;
        // isDark is checked first, the cheapest test, and the first mismatch ends the chain.
        if (this.isDark != appUiColors.isDark || !ColorUtils.isColorEqual(this.bg, appUiColors.bg) || !ColorUtils.isColorEqual(this.surface, appUiColors.surface) || !ColorUtils.isColorEqual(this.surfaceSolid, appUiColors.surfaceSolid) || !ColorUtils.isColorEqual(this.surface2, appUiColors.surface2) || !ColorUtils.isColorEqual(this.text, appUiColors.text) || !ColorUtils.isColorEqual(this.text2, appUiColors.text2) || !ColorUtils.isColorEqual(this.text3, appUiColors.text3) || !ColorUtils.isColorEqual(this.accent, appUiColors.accent) || !ColorUtils.isColorEqual(this.accentInk, appUiColors.accentInk) || !ColorUtils.isColorEqual(this.accentSoft, appUiColors.accentSoft) || !ColorUtils.isColorEqual(this.border, appUiColors.border) || !ColorUtils.isColorEqual(this.borderStrong, appUiColors.borderStrong) || !ColorUtils.isColorEqual(this.danger, appUiColors.danger) || !ColorUtils.isColorEqual(this.success, appUiColors.success) || !ColorUtils.isColorEqual(this.scrim, appUiColors.scrim) || !ColorUtils.isColorEqual(this.userBubble, appUiColors.userBubble) || !ColorUtils.isColorEqual(this.userBubbleText, appUiColors.userBubbleText) || !ColorUtils.isColorEqual(this.background, appUiColors.background) || !ColorUtils.isColorEqual(this.card, appUiColors.card) || !ColorUtils.isColorEqual(this.button, appUiColors.button) || !ColorUtils.isColorEqual(this.control, appUiColors.control) || !ColorUtils.isColorEqual(this.divider, appUiColors.divider) || !ColorUtils.isColorEqual(this.primaryText, appUiColors.primaryText) || !ColorUtils.isColorEqual(this.secondaryText, appUiColors.secondaryText) || !ColorUtils.isColorEqual(this.profileBlue, appUiColors.profileBlue)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds with the flag: Boolean.hashCode gives 1231 for true and 1237 for false, so the
        // seed is 38161 or 38347.
        int iHashCode = Boolean.hashCode(this.isDark) * 31;
        // Each colour from bg through secondaryText is folded in with multiplier 31; profileBlue
        // is added outside the chain, so it is not multiplied.
        return Long.hashCode(this.profileBlue) + HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(
                HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(
                HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(
                HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(
                HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(
                HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(HashUtils.combineLongHash(
                iHashCode, 31, this.bg), 31, this.surface), 31, this.surfaceSolid), 31, this.surface2), 31, this.text), 31, this.text2), 31, this.text3), 31, this.accent), 31, this.accentInk), 31, this.accentSoft), 31, this.border), 31, this.borderStrong), 31, this.danger), 31, this.success), 31, this.scrim), 31, this.userBubble), 31, this.userBubbleText), 31, this.background), 31, this.card), 31, this.button), 31, this.control), 31, this.divider), 31, this.primaryText), 31, this.secondaryText);
    }

    @Override
    public final String toString() {
        // All colours are formatted up front, then appended in field order.
        String strColorToString = ColorUtils.colorToString(this.bg);
        String strColorToString2 = ColorUtils.colorToString(this.surface);
        String strColorToString3 = ColorUtils.colorToString(this.surfaceSolid);
        String strColorToString4 = ColorUtils.colorToString(this.surface2);
        String strColorToString5 = ColorUtils.colorToString(this.text);
        String strColorToString6 = ColorUtils.colorToString(this.text2);
        String strColorToString7 = ColorUtils.colorToString(this.text3);
        String strColorToString8 = ColorUtils.colorToString(this.accent);
        String strColorToString9 = ColorUtils.colorToString(this.accentInk);
        String strColorToString10 = ColorUtils.colorToString(this.accentSoft);
        String strColorToString11 = ColorUtils.colorToString(this.border);
        String strColorToString12 = ColorUtils.colorToString(this.borderStrong);
        String strColorToString13 = ColorUtils.colorToString(this.danger);
        String strColorToString14 = ColorUtils.colorToString(this.success);
        String strColorToString15 = ColorUtils.colorToString(this.scrim);
        String strColorToString16 = ColorUtils.colorToString(this.userBubble);
        String strColorToString17 = ColorUtils.colorToString(this.userBubbleText);
        String strColorToString18 = ColorUtils.colorToString(this.background);
        String strColorToString19 = ColorUtils.colorToString(this.card);
        String strColorToString20 = ColorUtils.colorToString(this.button);
        String strColorToString21 = ColorUtils.colorToString(this.control);
        String strColorToString22 = ColorUtils.colorToString(this.divider);
        String strColorToString23 = ColorUtils.colorToString(this.primaryText);
        String strColorToString24 = ColorUtils.colorToString(this.secondaryText);
        String strColorToString25 = ColorUtils.colorToString(this.profileBlue);
        // Output reads AppUiColors(isDark=true, bg=..., surface=..., ..., profileBlue=...).
        StringBuilder sb = new StringBuilder("AppUiColors(isDark=");
        sb.append(this.isDark);
        sb.append(", bg=");
        sb.append(strColorToString);
        sb.append(", surface=");
        // Each call appends a value, the next label, the next value and the label after that, so
        // every call ends on a label awaiting its value.
        ComposeHelpers.appendFourStrings(sb, strColorToString2, ", surfaceSolid=", strColorToString3, ", surface2=");
        ComposeHelpers.appendFourStrings(sb, strColorToString4, ", text=", strColorToString5, ", text2=");
        ComposeHelpers.appendFourStrings(sb, strColorToString6, ", text3=", strColorToString7, ", accent=");
        ComposeHelpers.appendFourStrings(sb, strColorToString8, ", accentInk=", strColorToString9, ", accentSoft=");
        ComposeHelpers.appendFourStrings(sb, strColorToString10, ", border=", strColorToString11, ", borderStrong=");
        ComposeHelpers.appendFourStrings(sb, strColorToString12, ", danger=", strColorToString13, ", success=");
        ComposeHelpers.appendFourStrings(sb, strColorToString14, ", scrim=", strColorToString15, ", userBubble=");
        ComposeHelpers.appendFourStrings(sb, strColorToString16, ", userBubbleText=", strColorToString17, ", background=");
        ComposeHelpers.appendFourStrings(sb, strColorToString18, ", card=", strColorToString19, ", button=");
        ComposeHelpers.appendFourStrings(sb, strColorToString20, ", control=", strColorToString21, ", divider=");
        ComposeHelpers.appendFourStrings(sb, strColorToString22, ", primaryText=", strColorToString23, ", secondaryText=");
        // secondaryText fills the last pending label; profileBlue and the closing parenthesis
        // finish the string.
        return sb.append(strColorToString24).append(", profileBlue=").append(strColorToString25).append(")").toString();
    }
}
