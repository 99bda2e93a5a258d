package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import kotlin.Result;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Same resume path as the hybrid init, but it keeps no lifted locals of its own.
 */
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
        this.label |= Integer.MIN_VALUE;
        // The COROUTINE_SUSPENDED marker goes up as is; any other result is wrapped in Result.
        Object initResult = this.engine.initialize_0E7RQCE(null, null, this);
        if (initResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return initResult;
        }
        return new Result(initResult);
    }
}
