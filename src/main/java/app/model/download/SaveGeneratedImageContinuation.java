/*
 * Keeps the state of GeneratedImageRepositoryImpl.saveGeneratedImage across suspensions: two
 * longs, one float, three ints, five Strings and an Object. invokeSuspend stores the resumed
 * value, sets label's top bit and calls saveGeneratedImage again with its twelve arguments and
 * this continuation, returning its answer directly.
 */
package app.model.download;

import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveGeneratedImageContinuation extends ContinuationImpl {
    public long J$0;
    public long J$1;
    public float F$0;
    public Object L$0;
    public String L$1;
    public String L$2;
    public String L$3;
    public String L$4;
    public String L$5;
    public int I$0;
    public int I$1;
    public int I$2;
    public Object result;
    public int label;
    public final GeneratedImageRepositoryImpl this$0;

    public SaveGeneratedImageContinuation(GeneratedImageRepositoryImpl generatedImageRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = generatedImageRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveGeneratedImage(null, null, null, 0, 0, 0, 0.0f, 0, null, null, 0, this);
    }
}
