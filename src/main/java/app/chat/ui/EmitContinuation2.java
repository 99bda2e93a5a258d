/*
 * Saves the resumed value and calls ChatFlowCollector.emit again with a null item and this object,
 * after setting the top bit of label to flag the resume.
 */
package app.chat.ui;

public final class EmitContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ChatFlowCollector this$0;
    public Object value;
    public int label;

    public EmitContinuation2(ChatFlowCollector chatFlowCollector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = chatFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;

        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
