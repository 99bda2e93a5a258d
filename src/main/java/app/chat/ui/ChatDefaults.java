/*
 * Holds one composable lambda, built once when the class loads around the IdleState singleton, for
 * shared reuse.
 */
package app.chat.ui;

public abstract class ChatDefaults {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl defaultStore;

    static {
        IdleState idleState = IdleState.INSTANCE;
        defaultStore = new androidx.compose.runtime.internal.ComposableLambdaImpl(886257989, false, idleState);
    }
}
