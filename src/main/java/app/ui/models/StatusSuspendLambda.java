/*
 * Suspend lambda, used in four variants selected by kind, that jumps to a settings section. When
 * it runs and the previous flag is true, it writes one SettingsSection into the shared
 * MutableState and then calls onComplete. When the flag is false it does nothing and finishes with
 * Unit. create and invoke only copy the captured values into a new instance and start it.
 */
package app.ui.models;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

public final class StatusSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 selects Subscription, 1 Voice, 2 Plugins; any other value selects Account.
     */
    public final int kind;
    public final Function0 onComplete;
    public final boolean previous;
    public final MutableState state;

    public StatusSuspendLambda(boolean previous, Function0 onComplete, MutableState state, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.previous = previous;
        this.onComplete = onComplete;
        this.state = state;
    }

    /**
     * Builds a fresh copy that shares the same flag, callback and state but takes the new
     * continuation. A kind above 3 is copied as 3, which still selects Account.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int i = this.kind;
        MutableState mutableState = this.state;
        Function0 function0 = this.onComplete;
        boolean previous = this.previous;
        switch (i) {
            case 0:
                return new StatusSuspendLambda(previous, function0, mutableState, continuation, 0);
            case 1:
                return new StatusSuspendLambda(previous, function0, mutableState, continuation, 1);
            case 2:
                return new StatusSuspendLambda(previous, function0, mutableState, continuation, 2);
            default:
                return new StatusSuspendLambda(previous, function0, mutableState, continuation, 3);
        }
    }

    /**
     * Every branch builds a copy through create, runs it at once with Unit as the resume value,
     * and returns Unit regardless of what the body produced.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                ((StatusSuspendLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            }
            case 1: {
                Unit unit = Unit.INSTANCE;
                ((StatusSuspendLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            }
            case 2: {
                Unit unit = Unit.INSTANCE;
                ((StatusSuspendLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            }
            default: {
                Unit unit = Unit.INSTANCE;
                ((StatusSuspendLambda) create(coroutineScope, continuation)).invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the coroutine was resumed with a failure, so a failed resume never
                // changes the section.
                ResultKt.throwOnFailure(obj);
                // With previous false, the state and the callback are both left alone.
                if (this.previous) {
                    SettingsSection section = SettingsSection.Subscription;
                    int sectionValue = SettingsConstants.value;
                    // The state is written before onComplete runs, so the callback already sees
                    // the new section.
                    this.state.setValue(section);
                    this.onComplete.invoke();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if (this.previous) {
                    SettingsSection section = SettingsSection.Voice;
                    int sectionValue = SettingsConstants.value;
                    this.state.setValue(section);
                    this.onComplete.invoke();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if (this.previous) {
                    SettingsSection section = SettingsSection.Plugins;
                    int sectionValue = SettingsConstants.value;
                    this.state.setValue(section);
                    this.onComplete.invoke();
                }
                return Unit.INSTANCE;
            }
            // Any kind that is not 0, 1 or 2 ends up here and selects Account.
            default: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if (this.previous) {
                    SettingsSection section = SettingsSection.Account;
                    int sectionValue = SettingsConstants.value;
                    this.state.setValue(section);
                    this.onComplete.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
