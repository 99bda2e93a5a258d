/*
 * Suspension frame for ChatStateCollector.onChatListChanged. On resumption it saves the result,
 * sets the sign bit of labelState as a resuming flag, and calls onChatListChanged again with null
 * and itself.
 */
package app.chat.ui;

import java.util.List;

public final class FetchListContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int labelState;
    public ChatStateCollector owner;
    public List items;
    public Object result;
    public final ChatStateCollector source;

    public FetchListContinuation(ChatStateCollector chatStateCollector, kotlin.coroutines.Continuation continuation) {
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
