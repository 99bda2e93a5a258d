/*
 * Resume object for MappingFlowCollector.emit, built in the same way as StateFlowEmitContinuation.
 * invokeSuspend stores the value, sets the sign bit of label and calls emit again with this
 * instance, returning emit's result directly.
 */
package app.model.download;

import app.chat.ui.MappingFlowCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectorContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MappingFlowCollector this$0;

    public FlowCollectorContinuation(MappingFlowCollector mappingFlowCollector, Continuation completion) {
        super(completion);
        this.this$0 = mappingFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
