/*
 * Continuation object for ModelStateCollector.handleDownloadStates. invokeSuspend records the
 * resume value, sets the top bit of label while keeping its lower bits, and calls
 * handleDownloadStates again with a null value and this continuation.
 */
package app.ui.models;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class VariantLoadContinuation extends ContinuationImpl {
    public ModelStateCollector cursor;
    public int label;
    public final ModelStateCollector owner;
    public Object result;

    public VariantLoadContinuation(ModelStateCollector modelStateCollector, Continuation continuation) {
        super(continuation);
        this.owner = modelStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handleDownloadStates(null, this);
    }
}
