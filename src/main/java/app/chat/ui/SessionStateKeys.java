/*
 * Holds two static composable lambdas that wrap IdleState's session filter and sort content, each
 * in a ComposableLambdaImpl with a fixed key and tracking off.
 */
package app.chat.ui;

public abstract class SessionStateKeys {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl sessionFilterOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1902745145, false, IdleState.sessionFilterContent);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl sessionSortOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(1491950830, false, IdleState.sessionSortContent);
}
