/*
 * Deletes the text file of one document attachment through the view model's document attachment
 * store. The work is packaged as a two-argument suspend lambda that can run in a coroutine scope.
 * invoke builds a fresh copy through create and runs invokeSuspend on that copy. All three
 * variants run the same deletion, so the variant is only carried from one copy to the next.
 */
package app.chat.ui;

import com.veldafen.ai.domain.model.DocumentAttachment;
import com.veldafen.ai.presentation.chat.ChatViewModel;

public final class DeleteDocumentAttachmentJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Selects the case in each switch. Any value other than 0 or 1 behaves like 2 and is copied as
     * 2.
     */
    public final int variant;
    public final ChatViewModel chatViewModel;
    public final DocumentAttachment attachment;

    public DeleteDocumentAttachmentJob(ChatViewModel chatViewModel, DocumentAttachment documentAttachment, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.chatViewModel = chatViewModel;
        this.attachment = documentAttachment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new DeleteDocumentAttachmentJob(this.chatViewModel, this.attachment, continuation, 0);
            case 1:
                return new DeleteDocumentAttachmentJob(this.chatViewModel, this.attachment, continuation, 1);
            default:
                return new DeleteDocumentAttachmentJob(this.chatViewModel, this.attachment, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int i = this.variant;
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) arg1;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) arg2;
        switch (i) {
            case 0: {
                DeleteDocumentAttachmentJob job = (DeleteDocumentAttachmentJob) create(coroutineScope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                DeleteDocumentAttachmentJob job = (DeleteDocumentAttachmentJob) create(coroutineScope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
            default: {
                DeleteDocumentAttachmentJob job = (DeleteDocumentAttachmentJob) create(coroutineScope, continuation);
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.variant) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                this.chatViewModel.documentAttachmentStore.delete(this.attachment.getTextPath());
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                this.chatViewModel.documentAttachmentStore.delete(this.attachment.getTextPath());
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(result);
                this.chatViewModel.documentAttachmentStore.delete(this.attachment.getTextPath());
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
