package app.chat.ui;

public abstract class ChatDefaults {
    /**
     * Created once when the class loads and shared by every reader.
     */
    public static final u0.a_2 defaultStore;

    static {
        IdleState idleState = IdleState.INSTANCE;
        defaultStore = new u0.a_2(false, 886257989, idleState);
    }
}
