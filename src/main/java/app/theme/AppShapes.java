package app.theme;

import app.compose.state.ShapeSet;

import app.compose.units.DpUtils;

public abstract class AppShapes {
    /**
     * Three 8 dp sizes, then 12 and 16, in ShapeSet's constructor order.
     */
    public static final ShapeSet shapes = new ShapeSet(
            DpUtils.dp(8),
            DpUtils.dp(8),
            DpUtils.dp(8),
            DpUtils.dp(12),
            DpUtils.dp(16));
}
