/*
 * Two static composable lambdas, prefersDarkOption and prefersCompactOption, wrap SidebarIcons
 * bodies, each with a fixed key and tracking off.
 */
package app.chat.ui;

public abstract class PreferenceStateKeys {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl prefersDarkOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1881739265, false, SidebarIcons.iconMenuAlt);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl prefersCompactOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(1713986230, false, SidebarIcons.iconGhost);
}
