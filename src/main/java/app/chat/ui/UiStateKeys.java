/*
 * Holds five static composable lambdas, each wrapping one SidebarIcons body in a
 * ComposableLambdaImpl with a fixed integer key and tracking off. All five are built once when the
 * class loads.
 */
package app.chat.ui;

public abstract class UiStateKeys {
    /**
     * Every option here uses its own key and its own SidebarIcons body. A new entry needs a key
     * different from those already used.
     */
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl chatModeOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1515961448, false, SidebarIcons.iconPlus);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl sourceModeOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1913473805, false, SidebarIcons.iconSettings);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl sessionModeOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(1317435124, false, SidebarIcons.iconSettingsAlt);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl billingModeOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-494097937, false, SidebarIcons.iconMic);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl preferenceModeOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1926038871, false, SidebarIcons.iconMicAlt);
}
