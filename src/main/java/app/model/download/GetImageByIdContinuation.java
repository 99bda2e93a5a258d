/*
 * Resume state for GeneratedImageRepositoryImpl.getImageById. invokeSuspend keeps the incoming
 * value in result, ORs Integer.MIN_VALUE into label and calls getImageById again with itself; the
 * method's return value is handed back without wrapping.
 */
package app.model.download;

import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetImageByIdContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GeneratedImageRepositoryImpl this$0;

    public GetImageByIdContinuation(GeneratedImageRepositoryImpl generatedImageRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = generatedImageRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getImageById(null, this);
    }
}
