/*
 * Keeps the state of VoiceConversationViewModel.runSession across suspensions, including a voice
 * model, a chat model and a session id.
 */
package app.chat.ui;

import com.veldafen.ai.presentation.chat.ChatViewModel;
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel;

public final class RunSessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final VoiceConversationViewModel this$0;
    public VoiceConversationViewModel voiceModel;
    public ChatViewModel chatModel;
    public String sessionId;
    public Object value;
    public int label;

    public RunSessionContinuation(VoiceConversationViewModel voiceConversationViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = voiceConversationViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;

        this.label |= Integer.MIN_VALUE;
        // The resume passes null as the first argument; the top bit set in label just before marks
        // the call as a resume of this object.
        return this.this$0.runSession(null, this);
    }
}
