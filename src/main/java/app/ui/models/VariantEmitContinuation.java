/*
 * Continuation object for TransformingCollector.emit. invokeSuspend records the resume value, sets
 * the top bit of label while keeping its lower bits, and calls emit again with a null value and
 * this continuation.
 */
package app.ui.models;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class VariantEmitContinuation extends ContinuationImpl {
    public int label;
    public final TransformingCollector owner;
    public Object result;

    public VariantEmitContinuation(TransformingCollector transformingCollector, Continuation continuation) {
        super(continuation);
        this.owner = transformingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
