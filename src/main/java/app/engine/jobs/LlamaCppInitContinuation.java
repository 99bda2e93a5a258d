package app.engine.jobs;

import a9.c_2;

import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import u8.p_2;

import y8.d_2;

import z8.a_2;

/**
 * Same resume path as the hybrid init, but it keeps no lifted locals of its own.
 */
public final class LlamaCppInitContinuation extends c_2 {
    public int label;
    public final LlamaCppEngineImpl engine;
    public Object result;

    public LlamaCppInitContinuation(LlamaCppEngineImpl llamaCppEngineImpl, d_2 continuation) {
        super(continuation);
        this.engine = llamaCppEngineImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The COROUTINE_SUSPENDED marker goes up as is; any other result is wrapped in p_2.
        Object initResult = this.engine.initialize_0E7RQCE(null, null, this);
        if (initResult == a_2.COROUTINE_SUSPENDED) {
            return initResult;
        }
        return new p_2(initResult);
    }
}
