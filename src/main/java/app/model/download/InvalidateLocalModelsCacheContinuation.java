/*
 * Resume state for AIModelRepositoryImpl.invalidateLocalModelsCache, holding the repository in L$0
 * and a Mutex in L$1 across the suspension. invokeSuspend stores the incoming value, sets the sign
 * bit of label and calls the method again with itself.
 */
package app.model.download;

import com.veldafen.ai.data.repository.AIModelRepositoryImpl;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InvalidateLocalModelsCacheContinuation extends ContinuationImpl {
    public AIModelRepositoryImpl L$0;
    public Mutex L$1;
    public Object result;
    public int label;
    public final AIModelRepositoryImpl this$0;

    public InvalidateLocalModelsCacheContinuation(AIModelRepositoryImpl aIModelRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = aIModelRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.invalidateLocalModelsCache(this);
    }
}
