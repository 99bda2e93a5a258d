/*
 * Resume point for VoiceConversationViewModel.listenForTurn: the resumed value goes into value,
 * label gets its top bit set to mark the resume, and listenForTurn is called again with this
 * object as its only argument.
 */
package app.chat.ui;

import com.veldafen.ai.presentation.chat.VoiceConversationViewModel;

public final class ListenForTurnContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final VoiceConversationViewModel this$0;
    public Object value;
    public int label;

    public ListenForTurnContinuation(VoiceConversationViewModel voiceConversationViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = voiceConversationViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;

        this.label |= Integer.MIN_VALUE;
        return this.this$0.listenForTurn(this);
    }
}
