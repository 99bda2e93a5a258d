/*
 * Resume point for the static MessageHelper.animateScrollToEnd, holding a stream object and two
 * int counters. Resuming stores the result, sets the top bit of label and calls the method again
 * with a null first argument.
 */
package app.chat.ui;

public final class SelectStreamContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public y.s_2 stream;
    public int count;
    public int index;

    public SelectStreamContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MessageHelper.animateScrollToEnd(null, this);
    }
}
