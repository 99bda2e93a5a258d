/*
 * Holds two static composable lambdas that wrap IdleState's source filter and sort content, each
 * in a ComposableLambdaImpl with a fixed key and tracking off.
 */
package app.chat.ui;

public abstract class SourceStateKeys {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl sourceFilterOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1976613988, false, IdleState.sourceFilterContent);
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl sourceSortOption = new androidx.compose.runtime.internal.ComposableLambdaImpl(-2010399907, false, IdleState.sourceSortContent);
}
