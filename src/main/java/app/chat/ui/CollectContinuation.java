/*
 * Carries ImageGenerationCollector.handleEvent across suspensions. The collector and the resumed
 * value live in fields, and each resume calls handleEvent again with this object as its
 * continuation.
 */
package app.chat.ui;

public final class CollectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ImageGenerationCollector this$0;
    public ImageGenerationCollector collector;
    public Object value;
    public int label;

    public CollectContinuation(ImageGenerationCollector imageGenerationCollector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = imageGenerationCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;

        // Sets the top bit of label to flag a resume; handleEvent then gets null as its event and
        // this object, which holds the saved state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleEvent(null, this);
    }
}
