package app.chat.ui;

import java.util.List;

public final class FetchListContinuation extends a9.c_2 {
    public int labelState;
    public ChatStateCollector owner;
    public List items;
    public Object result;
    public final ChatStateCollector source;

    public FetchListContinuation(ChatStateCollector chatStateCollector, y8.d_2 continuation) {
        super(continuation);
        this.source = chatStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelState |= Integer.MIN_VALUE;
        return this.source.onChatListChanged(null, this);
    }
}
