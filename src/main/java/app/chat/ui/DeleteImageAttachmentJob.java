package app.chat.ui;

import com.veldafen.ai.presentation.chat.ChatViewModel;

public final class DeleteImageAttachmentJob extends a9.j_2 implements i9.m_2 {
    public final int variant;
    public final ChatViewModel chatViewModel;
    public final String imagePath;

    public DeleteImageAttachmentJob(ChatViewModel chatViewModel, String path, y8.d_2 continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.chatViewModel = chatViewModel;
        this.imagePath = path;
    }

    @Override
    public final y8.d_2 create(Object value, y8.d_2 continuation) {
        switch (this.variant) {
            case 0:
                return new DeleteImageAttachmentJob(this.chatViewModel, this.imagePath, continuation, 0);
            case 1:
                return new DeleteImageAttachmentJob(this.chatViewModel, this.imagePath, continuation, 1);
            default:
                return new DeleteImageAttachmentJob(this.chatViewModel, this.imagePath, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int i = this.variant;
        dc.e0_2 coroutineScope = (dc.e0_2) arg1;
        y8.d_2 continuation = (y8.d_2) arg2;
        switch (i) {
            case 0: {
                DeleteImageAttachmentJob job = (DeleteImageAttachmentJob) create(coroutineScope, continuation);
                u8.h0_2 unit = u8.h0_2.a;
                job.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                DeleteImageAttachmentJob job = (DeleteImageAttachmentJob) create(coroutineScope, continuation);
                u8.h0_2 unit = u8.h0_2.a;
                job.invokeSuspend(unit);
                return unit;
            }
            default: {
                DeleteImageAttachmentJob job = (DeleteImageAttachmentJob) create(coroutineScope, continuation);
                u8.h0_2 unit = u8.h0_2.a;
                job.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.variant) {
            case 0: {
                z8.a_2 suspended = z8.a_2.COROUTINE_SUSPENDED;
                n2.a0_2.T(result);
                this.chatViewModel.imageAttachmentStore.delete(this.imagePath);
                return u8.h0_2.a;
            }
            case 1: {
                z8.a_2 suspended = z8.a_2.COROUTINE_SUSPENDED;
                n2.a0_2.T(result);
                this.chatViewModel.imageAttachmentStore.delete(this.imagePath);
                return u8.h0_2.a;
            }
            default: {
                z8.a_2 suspended = z8.a_2.COROUTINE_SUSPENDED;
                n2.a0_2.T(result);
                this.chatViewModel.imageAttachmentStore.delete(this.imagePath);
                return u8.h0_2.a;
            }
        }
    }
}
