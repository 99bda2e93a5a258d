/*
 * Runs one of two state resets in a coroutine, chosen by which constructor built the job. Variant
 * 0 reads four Boolean states and, if any of them is true, calls a() on an optional u1.o1_2 and
 * then c1.e_2.a on the session. Variant 1 reads an AccountUiState from chatState and, when there
 * is a user whose sign-up code is not verified, clears five states. create rebuilds the job
 * through the matching constructor, so the variant survives copying.
 */
package app.chat.ui;

import app.settings.AccountScreenKt;
import app.settings.AccountUiState;

public final class ResetChatInputJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int variant;
    /**
     * In variant 0, primary and secondary hold a u1.o2_2 and a c1.e_2. In variant 1 they hold two
     * more m0.a1_2 states.
     */
    public final Object primary;
    public final Object secondary;
    public final m0.a1_2 chatState;
    public final m0.a1_2 inputState;
    public final m0.a1_2 draftState;
    public final m0.a1_2 titleState;

    public ResetChatInputJob(u1.o2_2 dismissible, c1.e_2 chatSession, m0.a1_2 chatState, m0.a1_2 inputState, m0.a1_2 draftState, m0.a1_2 titleState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.variant = 0;
        this.primary = dismissible;
        this.secondary = chatSession;
        this.chatState = chatState;
        this.inputState = inputState;
        this.draftState = draftState;
        this.titleState = titleState;
    }

    /**
     * The parameter order differs from the field order: the four named states come first, and
     * primary and secondary come last.
     */
    public ResetChatInputJob(m0.a1_2 chatState, m0.a1_2 inputState, m0.a1_2 draftState, m0.a1_2 titleState, m0.a1_2 primary, m0.a1_2 secondary, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.variant = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.chatState = chatState;
        this.inputState = inputState;
        this.draftState = draftState;
        this.titleState = titleState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new ResetChatInputJob((u1.o2_2) this.primary, (c1.e_2) this.secondary, this.chatState, this.inputState, this.draftState, this.titleState, continuation);
            default:
                return new ResetChatInputJob(this.chatState, this.inputState, this.draftState, this.titleState, (m0.a1_2) this.primary, (m0.a1_2) this.secondary, continuation);
        }
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int i = this.variant;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) arg1;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) arg2;
        switch (i) {
            case 0: {
                ResetChatInputJob job = (ResetChatInputJob) create(coroutineScope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
            default: {
                ResetChatInputJob job = (ResetChatInputJob) create(coroutineScope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.variant;
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object secondary = this.secondary;
        Object primary = this.primary;
        m0.a1_2 titleState = this.titleState;
        m0.a1_2 draftState = this.draftState;
        m0.a1_2 inputState = this.inputState;
        m0.x2_2 chatState = this.chatState;
        switch (i) {
            case 0:
                kotlin.ResultKt.throwOnFailure(result);
                // Each state is unboxed as a Boolean, so each must hold a non-null Boolean. A
                // single true state is enough to trigger the reset.
                if ((Boolean) chatState.getValue() || (Boolean) inputState.getValue() || (Boolean) draftState.getValue() || (Boolean) titleState.getValue()) {
                    u1.o2_2 dismissible = (u1.o2_2) primary;
                    // A null primary skips the a() call, but c1.e_2.a still runs.
                    if (dismissible != null) {
                        ((u1.o1_2) dismissible).a();
                    }
                    c1.e_2.a((c1.e_2) secondary);
                }
                return unit;
            default:
                kotlin.ResultKt.throwOnFailure(result);
                e1.p0_2 brush = AccountScreenKt.gradientBrush;
                // Here chatState holds an AccountUiState, not a Boolean. The reset needs a current
                // user and isSignUpOtpVerified set to false.
                if (((AccountUiState) chatState.getValue()).currentUser != null && !((AccountUiState) chatState.getValue()).isSignUpOtpVerified) {
                    // inputState is set to null, while the other four states are set to empty
                    // strings.
                    inputState.setValue(null);
                    draftState.setValue("");
                    titleState.setValue("");
                    ((m0.a1_2) primary).setValue("");
                    ((m0.a1_2) secondary).setValue("");
                }
                return unit;
        }
    }
}
