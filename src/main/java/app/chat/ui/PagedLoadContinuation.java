/*
 * Holds the suspended state of a ChatStateCollector's onModelSettingsChanged call; on resumption
 * it records the result and calls that method again with itself as the continuation.
 */
package app.chat.ui;

public final class PagedLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int labelState;
    public ChatStateCollector owner;
    public Object result;
    public final ChatStateCollector source;

    public PagedLoadContinuation(ChatStateCollector chatStateCollector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.source = chatStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of labelState and keeps the lower bits, so the re-entered method can
        // tell a resumption from a fresh call.
        this.labelState |= Integer.MIN_VALUE;
        return this.source.onModelSettingsChanged(null, this);
    }
}
