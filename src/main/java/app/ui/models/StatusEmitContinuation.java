/*
 * Continuation object for MappingFlowCollector.emit. invokeSuspend records the resume value, sets
 * the top bit of label while keeping its lower bits, and calls emit again with a null value and
 * this continuation.
 */
package app.ui.models;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import app.chat.ui.MappingFlowCollector;

public final class StatusEmitContinuation extends ContinuationImpl {
    public int label;
    public final MappingFlowCollector owner;
    public Object result;

    public StatusEmitContinuation(MappingFlowCollector mappingFlowCollector, Continuation continuation) {
        super(continuation);
        this.owner = mappingFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
