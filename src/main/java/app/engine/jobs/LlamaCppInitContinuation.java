/*
 * Minimal continuation for LlamaCppEngineImpl.initialize_0E7RQCE that keeps only the resume label
 * and the resumed result.
 */
package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import kotlin.coroutines.Continuation;

public final class LlamaCppInitContinuation extends ContinuationImpl {
    public int label;
    public final LlamaCppEngineImpl engine;
    public Object result;

    public LlamaCppInitContinuation(LlamaCppEngineImpl llamaCppEngineImpl, Continuation continuation) {
        super(continuation);
        this.engine = llamaCppEngineImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE flags a resume, so initialize_0E7RQCE continues from the step
        // in label's low bits.
        this.label |= Integer.MIN_VALUE;
        // initialize_0E7RQCE hands back COROUTINE_SUSPENDED or the boxed Result as it is.
        return this.engine.initialize_0E7RQCE(null, null, this);
    }
}
