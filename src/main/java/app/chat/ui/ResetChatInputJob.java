package app.chat.ui;

import app.settings.AccountScreenKt;
import app.settings.AccountUiState;

public final class ResetChatInputJob extends a9.j_2 implements i9.m_2 {
    public final int variant;
    public final Object primary;
    public final Object secondary;
    public final m0.a1_2 chatState;
    public final m0.a1_2 inputState;
    public final m0.a1_2 draftState;
    public final m0.a1_2 titleState;

    public ResetChatInputJob(u1.o2_2 dismissible, c1.e_2 chatSession, m0.a1_2 chatState, m0.a1_2 inputState, m0.a1_2 draftState, m0.a1_2 titleState, y8.d_2 continuation) {
        super(2, continuation);
        this.variant = 0;
        this.primary = dismissible;
        this.secondary = chatSession;
        this.chatState = chatState;
        this.inputState = inputState;
        this.draftState = draftState;
        this.titleState = titleState;
    }

    public ResetChatInputJob(m0.a1_2 chatState, m0.a1_2 inputState, m0.a1_2 draftState, m0.a1_2 titleState, m0.a1_2 primary, m0.a1_2 secondary, y8.d_2 continuation) {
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
    public final y8.d_2 create(Object value, y8.d_2 continuation) {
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
        dc.e0_2 coroutineScope = (dc.e0_2) arg1;
        y8.d_2 continuation = (y8.d_2) arg2;
        switch (i) {
            case 0: {
                ResetChatInputJob job = (ResetChatInputJob) create(coroutineScope, continuation);
                u8.h0_2 unit = u8.h0_2.a;
                job.invokeSuspend(unit);
                return unit;
            }
            default: {
                ResetChatInputJob job = (ResetChatInputJob) create(coroutineScope, continuation);
                u8.h0_2 unit = u8.h0_2.a;
                job.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.variant;
        z8.a_2 suspended = z8.a_2.COROUTINE_SUSPENDED;
        u8.h0_2 unit = u8.h0_2.a;
        Object secondary = this.secondary;
        Object primary = this.primary;
        m0.a1_2 titleState = this.titleState;
        m0.a1_2 draftState = this.draftState;
        m0.a1_2 inputState = this.inputState;
        m0.x2_2 chatState = this.chatState;
        switch (i) {
            case 0:
                n2.a0_2.T(result);
                if ((Boolean) chatState.getValue() || (Boolean) inputState.getValue() || (Boolean) draftState.getValue() || (Boolean) titleState.getValue()) {
                    u1.o2_2 dismissible = (u1.o2_2) primary;
                    if (dismissible != null) {
                        ((u1.o1_2) dismissible).a();
                    }
                    c1.e_2.a((c1.e_2) secondary);
                }
                return unit;
            default:
                n2.a0_2.T(result);
                e1.p0_2 brush = AccountScreenKt.gradientBrush;
                if (((AccountUiState) chatState.getValue()).currentUser != null && !((AccountUiState) chatState.getValue()).isSignUpOtpVerified) {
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
