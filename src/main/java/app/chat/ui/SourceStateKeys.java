package app.chat.ui;

public abstract class SourceStateKeys {
    public static final u0.a_2 sourceFilterOption = new u0.a_2(false, -1976613988, IdleState.sourceFilterContent);
    public static final u0.a_2 sourceSortOption = new u0.a_2(false, -2010399907, IdleState.sourceSortContent);
}
