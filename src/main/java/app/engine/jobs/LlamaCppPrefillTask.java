/*
 * Runs one of two engine operations on a prompt as a suspend lambda chosen by variant. Variant 0
 * returns the engine's token count for the prompt, boxed as an Integer. Any other variant prefills
 * the engine's native context with the prompt through LlamaCppJniBridge. If that prefill reports a
 * negative status, the context is reset and the prefill tried once more. invoke always runs a
 * fresh copy made by create with the same engine and prompt.
 */
package app.engine.jobs;

import android.util.Log;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.localai.data.network.LlamaCppJniBridge;
import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LlamaCppPrefillTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final LlamaCppEngineImpl engine;
    public final String prompt;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy keeps variant 0 and maps every other value to 1, so a copy of variant 3 runs
        // the prefill path as variant 1.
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
                // The copy runs at once, and its body never suspends, so the returned value is the
                // final result.
                return ((LlamaCppPrefillTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                // Variant 1 discards the invokeSuspend result and always returns Unit.INSTANCE.
                LlamaCppPrefillTask llamaCppPrefillTask = (LlamaCppPrefillTask) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                llamaCppPrefillTask.invokeSuspend(unit);
                return unit;
        }
    }

    public LlamaCppPrefillTask(LlamaCppEngineImpl engine, String prompt, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.engine = engine;
        this.prompt = prompt;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // throwOnFailure rethrows a failed Result passed in on resume, before any engine
                // call is made.
                ResultKt.throwOnFailure(obj);
                return new Integer(this.engine.getActualTokenCount(this.prompt));
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                LlamaCppJniBridge llamaCppJniBridge = LlamaCppJniBridge.INSTANCE;
                // A negative return from safePrefill counts as failure. The context is reset and
                // the prefill retried once at position 0. The retry's return value is not
                // examined, and Unit is returned either way.
                if (llamaCppJniBridge.safePrefill(this.engine.nativeContextPtr, this.prompt, 0) < 0) {
                    Log.w("LlamaCpp", "Prefill failed, resetting cache and retrying");
                    llamaCppJniBridge.safeResetContext(this.engine.nativeContextPtr);
                    llamaCppJniBridge.safePrefill(this.engine.nativeContextPtr, this.prompt, 0);
                }
                return Unit.INSTANCE;
        }
    }
}
