/*
 * Keeps the state of GeneratedImageRepositoryImpl.deleteImage across a suspension, with a
 * repository in L$0 and a String in L$1. On resume, invokeSuspend records the value, sets label's
 * top bit and re-enters deleteImage with itself, returning whatever deleteImage returns.
 */
package app.model.download;

import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteImageContinuation extends ContinuationImpl {
    public GeneratedImageRepositoryImpl L$0;
    public String L$1;
    public Object result;
    public int label;
    public final GeneratedImageRepositoryImpl this$0;

    public DeleteImageContinuation(GeneratedImageRepositoryImpl generatedImageRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = generatedImageRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.deleteImage(null, this);
    }
}
