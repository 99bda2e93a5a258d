package app.engine.jobs;

import android.util.Log;

import a9.j_2;

import com.localai.data.network.LlamaCppJniBridge;
import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import dc.e0_2;

import i9.m_2;

import n2.a0_2;

import u8.h0_2;

import y8.d_2;

import z8.a_2;

/**
 * One class serves two tasks picked by variant: 0 counts the tokens in prompt, and any other value
 * prefills the native context with prompt.
 */
public final class LlamaCppPrefillTask extends j_2 implements m_2 {
    public final int variant;
    public final LlamaCppEngineImpl engine;
    public final String prompt;

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        // A copy keeps its branch: 0 stays 0, and any other variant becomes 1.
        switch (variant) {
            case 0:
                return new LlamaCppPrefillTask(this.engine, this.prompt, continuation, 0);
            default:
                return new LlamaCppPrefillTask(this.engine, this.prompt, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (variant) {
            case 0:
                return ((LlamaCppPrefillTask) create((e0_2) obj, (d_2) obj2)).invokeSuspend(h0_2.a);
            default:
                // Variant 1 discards the invokeSuspend result and always returns h0_2.a.
                LlamaCppPrefillTask llamaCppPrefillTask = (LlamaCppPrefillTask) create((e0_2) obj, (d_2) obj2);
                h0_2 unit = h0_2.a;
                llamaCppPrefillTask.invokeSuspend(unit);
                return unit;
        }
    }

    public LlamaCppPrefillTask(LlamaCppEngineImpl llamaCppEngineImpl, String str, d_2 continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.engine = llamaCppEngineImpl;
        this.prompt = str;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
                a0_2.T(obj);
                return new Integer(this.engine.getActualTokenCount(this.prompt));
            default:
                a_2 coroutineSingletons2 = a_2.COROUTINE_SUSPENDED;
                a0_2.T(obj);
                LlamaCppJniBridge llamaCppJniBridge = LlamaCppJniBridge.INSTANCE;
                // A negative return means the prefill failed. The context is reset and the prefill
                // is tried once more, and the second result is not checked.
                if (llamaCppJniBridge.safePrefill(this.engine.nativeContextPtr, this.prompt, 0) < 0) {
                    Log.w("LlamaCpp", "Prefill failed, resetting cache and retrying");
                    llamaCppJniBridge.safeResetContext(this.engine.nativeContextPtr);
                    llamaCppJniBridge.safePrefill(this.engine.nativeContextPtr, this.prompt, 0);
                }
                return h0_2.a;
        }
    }
}
