/*
 * Coroutine bodies that move the sign-in dialog to a follow-up email step once the account UI
 * state reports it. One class serves two bodies, chosen by mode. Mode 0 jumps to VERIFY_SIGN_UP
 * while email verification is pending, and mode 1 jumps to SIGN_UP_PASSWORD once the sign-up code
 * is verified. Both write the same three Compose states (auth method, step and error) and change
 * nothing when their condition is false. create copies the captured states into a fresh instance
 * with the same mode, and invoke runs that instance straight away.
 */
package app.settings;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EmailStepReset extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 selects the verification-pending check; any other value selects the verified-code check.
     */
    public final int mode;
    public final MutableState uiState;
    public final MutableState authMethodState;
    public final MutableState stepState;
    public final MutableState errorState;

    public EmailStepReset(MutableState uiState, MutableState authMethodState, MutableState stepState, MutableState errorState, Continuation continuation, int mode) {
        // The 2 is the lambda's arity: a scope and a continuation.
        super(2, continuation);
        this.mode = mode;
        this.uiState = uiState;
        this.authMethodState = authMethodState;
        this.stepState = stepState;
        this.errorState = errorState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The new instance must keep the mode, or a restarted coroutine would run the other body.
        switch (this.mode) {
            case 0:
                return new EmailStepReset(this.uiState, this.authMethodState, this.stepState, this.errorState, continuation, 0);
            default:
                return new EmailStepReset(this.uiState, this.authMethodState, this.stepState, this.errorState, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                // The body never suspends, so its return value is dropped and Unit is returned
                // directly.
                EmailStepReset emailStepReset = (EmailStepReset) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                emailStepReset.invokeSuspend(unit);
                return unit;
            default:
                EmailStepReset emailStepReset2 = (EmailStepReset) create(coroutineScope, continuation);
                Unit unit2 = Unit.INSTANCE;
                emailStepReset2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        MutableState errorState = this.errorState;
        MutableState stepState = this.stepState;
        MutableState authMethodState = this.authMethodState;
        State state = this.uiState;
        switch (i) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the coroutine was resumed with a failure instead of a value.
                ResultKt.throwOnFailure(obj);
                androidx.compose.ui.graphics.Brush settingsDefaults = AccountScreenKt.gradientBrush;
                // Reads the UI state once. Setting the method and the step together, and clearing
                // the error, leaves the dialog on the verification step with no stale message.
                if (((AccountUiState) state.getValue()).isEmailVerificationPending()) {
                    authMethodState.setValue(SyncDialogType.EMAIL);
                    stepState.setValue(AuthStep.VERIFY_SIGN_UP);
                    errorState.setValue("");
                }
                return unit;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                androidx.compose.ui.graphics.Brush settingsDefaults2 = AccountScreenKt.gradientBrush;
                // Same three writes as mode 0, but they target the password step and are gated on
                // the verified-code flag.
                if (((AccountUiState) state.getValue()).isSignUpOtpVerified()) {
                    authMethodState.setValue(SyncDialogType.EMAIL);
                    stepState.setValue(AuthStep.SIGN_UP_PASSWORD);
                    errorState.setValue("");
                }
                return unit;
        }
    }
}
