package app.chat.ui;

import com.veldafen.ai.presentation.chat.ChatViewModel;

/**
 * Shows a pending error once. Variant 0 reads an upscale error string from state, and variant 1
 * reads the error field of a ChatUiState.
 */
public final class SyncUpscaleErrorJob extends a9.j_2 implements i9.m_2 {
    public final int variant;
    public final m0.a1_2 state;
    public final ChatViewModel viewModel;
    public final dc.e0_2 scope;
    public final m0.a1_2 errorState;

    public SyncUpscaleErrorJob(m0.a1_2 mutableState, ChatViewModel chatViewModel, dc.e0_2 coroutineScope, m0.a1_2 mutableState2, y8.d_2 continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.state = mutableState;
        this.viewModel = chatViewModel;
        this.scope = coroutineScope;
        this.errorState = mutableState2;
    }

    @Override
    public final y8.d_2 create(Object obj, y8.d_2 continuation) {
        switch (this.variant) {
            case 0:
                m0.a1_2 mutableState = this.errorState;
                return new SyncUpscaleErrorJob(this.state, this.viewModel, this.scope, mutableState, continuation, 0);
            default:
                m0.a1_2 mutableState2 = this.errorState;
                return new SyncUpscaleErrorJob(this.state, this.viewModel, this.scope, mutableState2, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.variant) {
            case 0:
                SyncUpscaleErrorJob syncUpscaleErrorJob = (SyncUpscaleErrorJob) create((dc.e0_2) obj, (y8.d_2) continuation);
                u8.h0_2 unit = u8.h0_2.a;
                syncUpscaleErrorJob.invokeSuspend(unit);
                return unit;
            default:
                SyncUpscaleErrorJob syncUpscaleErrorJob2 = (SyncUpscaleErrorJob) create((dc.e0_2) obj, (y8.d_2) continuation);
                u8.h0_2 unit2 = u8.h0_2.a;
                syncUpscaleErrorJob2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object value) {
        int i = this.variant;
        u8.h0_2 unit = u8.h0_2.a;
        m0.a1_2 errorState = this.errorState;
        dc.e0_2 coroutineScope = this.scope;
        ChatViewModel chatViewModel = this.viewModel;
        m0.x2_2 state = this.state;
        switch (i) {
            case 0:
                z8.a_2 coroutineSingletons = z8.a_2.COROUTINE_SUSPENDED;
                n2.a0_2.T(value);
                String str = (String) state.getValue();
                // With no error, nothing is passed on and nothing is cleared.
                if (str == null) {

                    return unit;
                }
                // The string was read before clearUpscaleError runs, so clearing can't change what
                // is passed here.
                MessageHelper.setTextAndNotify(coroutineScope, errorState, str);
                chatViewModel.clearUpscaleError();
                return unit;
            default:
                z8.a_2 coroutineSingletons2 = z8.a_2.COROUTINE_SUSPENDED;
                n2.a0_2.T(value);
                String str2 = ((ChatUiState) state.getValue()).error;
                if (str2 == null) {

                    return unit;
                }
                // Same order as variant 0: the error is passed on first, then cleared.
                MessageHelper.setTextAndNotify(coroutineScope, errorState, str2);
                chatViewModel.clearError();
                return unit;
        }
    }
}
