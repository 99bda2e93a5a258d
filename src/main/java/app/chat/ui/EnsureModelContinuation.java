/*
 * Keeps the state of ChatViewModel.ensureModelReady across suspensions, including the view model
 * and a modelId string. On resume it records the value, sets the top bit of label and calls
 * ensureModelReady again with itself.
 */
package app.chat.ui;

import com.veldafen.ai.presentation.chat.ChatViewModel;

public final class EnsureModelContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ChatViewModel this$0;
    public ChatViewModel chatViewModel;
    public String modelId;
    public Object value;
    public int label;

    public EnsureModelContinuation(ChatViewModel chatViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = chatViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;

        this.label |= Integer.MIN_VALUE;
        return this.this$0.ensureModelReady(this);
    }
}
