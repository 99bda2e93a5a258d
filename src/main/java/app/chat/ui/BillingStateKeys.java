/*
 * Holds two static composable lambdas, each wrapping a SidebarIcons body in a ComposableLambdaImpl
 * with its own fixed key and tracking off, built once at class load.
 */
package app.chat.ui;

public abstract class BillingStateKeys {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl billingPlanOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1080057826, false, SidebarIcons.iconMenu);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl billingCycleOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(584236736, false, SidebarIcons.iconChatDashed);
}
