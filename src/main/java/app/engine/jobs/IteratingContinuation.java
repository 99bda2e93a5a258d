/*
 * Keeps the resume state of GenerationCoroutine.emitVisibleTokens. A FlowCollector, an iterator
 * and three other values are saved so iteration can continue after a suspension.
 */
package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

import java.util.Iterator;

import kotlin.coroutines.Continuation;

public final class IteratingContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public FlowCollector L$3;
    public Iterator L$4;
    public int label;
    public Object result;

    public IteratingContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks re-entry, so emitVisibleTokens continues the saved iteration instead
        // of restarting it.
        this.label |= Integer.MIN_VALUE;
        return GenerationCoroutine.emitVisibleTokens(null, null, null, null, null, this);
    }
}
