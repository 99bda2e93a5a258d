/*
 * Runs a string-keyed call on owner.c as a two-argument suspend lambda that can be launched in a
 * coroutine scope. Each instance carries one variant, the owner and the key. Every call to invoke
 * builds a fresh copy through create and runs its body at once. The body has no suspension point,
 * so the result comes back directly rather than through a later resume.
 */
package app.engine.config;

import app.lambdas.w0_2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import app.ui.v_2;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Variant 0 returns the result of t(key) on owner.c. Any other variant calls y(key) and returns
 * Unit.INSTANCE. owner.c must be a w0_2, or the cast throws.
 */
public final class ContextTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final String key;
    public final v_2 owner;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is not kept; only owner, key and the new continuation go into the
        // copy. Variant 0 stays 0 and any other value becomes 1, so a copy of variant 4 runs as
        // variant 1.
        switch (variant) {
            case 0:
                return new ContextTaskCoroutine(this.owner, this.key, continuation, 0);
            default:
                return new ContextTaskCoroutine(this.owner, this.key, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (variant) {
            case 0:
                // This instance is never run itself; a new copy is resumed with Unit.INSTANCE,
                // which throwOnFailure lets through.
                return ((ContextTaskCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                // Variant 1 discards the invokeSuspend result and always returns Unit.INSTANCE.
                ContextTaskCoroutine contextTaskCoroutine = (ContextTaskCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                contextTaskCoroutine.invokeSuspend(unit);
                return unit;
        }
    }

    public ContextTaskCoroutine(v_2 owner, String str, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.owner = owner;
        this.key = str;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // throwOnFailure rethrows if the resume value is a failed Result, so a failure
                // stops the body before owner.c is touched.
                ResultKt.throwOnFailure(obj);
                return ((w0_2) this.owner.c).t(this.key);
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                ((w0_2) this.owner.c).y(this.key);
                return Unit.INSTANCE;
        }
    }
}
