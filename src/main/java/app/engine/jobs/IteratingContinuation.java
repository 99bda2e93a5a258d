package app.engine.jobs;

import a9.c_2;

import gc.h;

import java.util.Iterator;

import y8.d_2;

/**
 * L$0 to L$4 keep the locals of emitVisibleTokens, including its iterator, between suspensions.
 */
public final class IteratingContinuation extends c_2 {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public h L$3;
    public Iterator L$4;
    public int label;
    public Object result;

    public IteratingContinuation(d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit to flag a resume, keeping the state number in the low bits.
        this.label |= Integer.MIN_VALUE;
        return GenerationCoroutine.emitVisibleTokens(null, null, null, null, null, this);
    }
}
