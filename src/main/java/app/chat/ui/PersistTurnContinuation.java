/*
 * Holds the locals of ChatViewModel.persistGeneratedTurnDirect between suspensions, namely the
 * session id, message, payload, text and the last resumed result.
 */
package app.chat.ui;

import com.veldafen.ai.domain.model.ChatMessage;
import com.veldafen.ai.presentation.chat.ChatViewModel;

public final class PersistTurnContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ChatViewModel this$0;
    public ChatViewModel chatViewModel;
    public String sessionId;
    public ChatMessage message;
    public Object payload;
    public String text;
    public Object result;
    public int label;

    public PersistTurnContinuation(ChatViewModel chatViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = chatViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;

        this.label |= Integer.MIN_VALUE;
        // All five arguments are passed as null on resume, with the top bit of label set, so the
        // call gets its saved locals only through this object.
        return this.this$0.persistGeneratedTurnDirect(null, null, null, null, null, this);
    }
}
