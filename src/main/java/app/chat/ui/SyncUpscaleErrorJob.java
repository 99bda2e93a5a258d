/*
 * Moves a pending error message from Compose state into a second state through
 * MessageHelper.setTextAndNotify, then asks the ChatViewModel to clear its source. Variant 0 reads
 * the state as a nullable String and calls clearUpscaleError; any other variant reads the error
 * field of a ChatUiState and calls clearError. Each launch creates a fresh copy through create and
 * runs it to completion in invokeSuspend without suspending, so invoke always returns Unit. A null
 * message ends the run with no call at all.
 */
package app.chat.ui;

import com.veldafen.ai.presentation.chat.ChatViewModel;

/**
 * The scope argument given to create is not kept; invokeSuspend uses the captured scope field
 * instead.
 */
public final class SyncUpscaleErrorJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * 0 selects the upscale-error path; create turns any other value into 1.
     */
    public final int variant;
    /**
     * Source of the message, cast to String or ChatUiState depending on variant, so holding the
     * other type throws ClassCastException.
     */
    public final m0.a1_2 state;
    public final ChatViewModel viewModel;
    public final kotlinx.coroutines.CoroutineScope scope;
    /**
     * Target passed to setTextAndNotify together with the captured scope.
     */
    public final m0.a1_2 errorState;

    /**
     * The variant comes last and errorState fourth, after the scope, unlike the field order.
     */
    public SyncUpscaleErrorJob(m0.a1_2 mutableState, ChatViewModel chatViewModel, kotlinx.coroutines.CoroutineScope coroutineScope, m0.a1_2 mutableState2, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.state = mutableState;
        this.viewModel = chatViewModel;
        this.scope = coroutineScope;
        this.errorState = mutableState2;
    }

    /**
     * Copies every captured value into a new job tied to the given continuation.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0:
                m0.a1_2 mutableState = this.errorState;
                return new SyncUpscaleErrorJob(this.state, this.viewModel, this.scope, mutableState, continuation, 0);
            default:
                m0.a1_2 mutableState2 = this.errorState;
                return new SyncUpscaleErrorJob(this.state, this.viewModel, this.scope, mutableState2, continuation, 1);
        }
    }

    /**
     * The result of invokeSuspend is dropped and Unit is returned in its place.
     */
    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.variant) {
            case 0:
                SyncUpscaleErrorJob syncUpscaleErrorJob = (SyncUpscaleErrorJob) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                syncUpscaleErrorJob.invokeSuspend(unit);
                return unit;
            default:
                SyncUpscaleErrorJob syncUpscaleErrorJob2 = (SyncUpscaleErrorJob) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                syncUpscaleErrorJob2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object value) {
        int i = this.variant;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        m0.a1_2 errorState = this.errorState;
        kotlinx.coroutines.CoroutineScope coroutineScope = this.scope;
        ChatViewModel chatViewModel = this.viewModel;
        // The same state object is read through the m0.x2_2 type to get its value.
        m0.x2_2 state = this.state;
        switch (i) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume value is rethrown before any state is read.
                kotlin.ResultKt.throwOnFailure(value);
                String str = (String) state.getValue();
                // With no message, nothing is forwarded and the view model is not asked to clear
                // anything.
                if (str == null) {

                    return unit;
                }
                // The message is handed on before the view model is asked to clear, so the string
                // read above is what reaches errorState.
                MessageHelper.setTextAndNotify(coroutineScope, errorState, str);
                chatViewModel.clearUpscaleError();
                return unit;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(value);
                // Reads only the error field; the other fields of ChatUiState play no part here.
                String str2 = ((ChatUiState) state.getValue()).error;
                if (str2 == null) {

                    return unit;
                }
                MessageHelper.setTextAndNotify(coroutineScope, errorState, str2);
                // Runs only after the message has reached errorState, in the same order as branch
                // 0.
                chatViewModel.clearError();
                return unit;
        }
    }
}
