package app.chat.ui;

public abstract class SessionStateKeys {
    public static final u0.a_2 sessionFilterOption = new u0.a_2(false, -1902745145, IdleState.sessionFilterContent);
    public static final u0.a_2 sessionSortOption = new u0.a_2(false, 1491950830, IdleState.sessionSortContent);
}
