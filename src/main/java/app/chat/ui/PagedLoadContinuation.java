package app.chat.ui;

public final class PagedLoadContinuation extends a9.c_2 {
    public int labelState;
    public ChatStateCollector owner;
    public Object result;
    public final ChatStateCollector source;

    public PagedLoadContinuation(ChatStateCollector chatStateCollector, y8.d_2 continuation) {
        super(continuation);
        this.source = chatStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelState |= Integer.MIN_VALUE;
        return this.source.onModelSettingsChanged(null, this);
    }
}
