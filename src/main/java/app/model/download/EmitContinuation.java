/*
 * Resume object for ChatFlowCollector.emit. invokeSuspend keeps the incoming value in result, sets
 * the top bit of label and calls emit again with itself, passing emit's return value straight
 * back.
 */
package app.model.download;

import app.chat.ui.ChatFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatFlowCollector this$0;

    public EmitContinuation(ChatFlowCollector chatFlowCollector, Continuation completion) {
        super(completion);
        this.this$0 = chatFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
