/*
 * ThemeSwitchContinuation is a coroutine body that forwards the captured progress and animated
 * flag to whatever OrbTextureView the Compose state currently holds. create copies the captured
 * values onto a new continuation. invoke builds such a copy and runs it straight away.
 * invokeSuspend has no suspension point, so it completes in a single pass and returns Unit.
 */
package app.palette;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ThemeSwitchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean animated;
    public final float progress;
    public final MutableState stateHolder;

    public ThemeSwitchContinuation(boolean animated, float progress, MutableState stateHolder, Continuation continuation) {
        super(2, continuation);
        this.animated = animated;
        this.progress = progress;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ThemeSwitchContinuation(this.animated, this.progress, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        ThemeSwitchContinuation themeSwitchContinuation = (ThemeSwitchContinuation) create(obj, continuation);
        Unit unit = Unit.INSTANCE;
        themeSwitchContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failure result, this rethrows it before any view
        // work happens.
        ResultKt.throwOnFailure(obj);
        OrbTextureView orbTextureView = (OrbTextureView) this.stateHolder.getValue();
        // A null state value means no view has been stored yet, so the call is skipped rather than
        // failing.
        if (orbTextureView != null) {
            orbTextureView.setSpeechState(this.progress, this.animated);
        }
        return Unit.INSTANCE;
    }
}
