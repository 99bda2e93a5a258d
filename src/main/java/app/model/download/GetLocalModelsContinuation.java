/*
 * Keeps AIModelRepositoryImpl.getLocalModels suspended state: the repository, two Lists and a
 * Mutex survive between steps in L$0 to L$3. invokeSuspend saves the resumed value, sets label's
 * top bit and re-enters getLocalModels with this object, returning its answer unchanged.
 */
package app.model.download;

import com.veldafen.ai.data.repository.AIModelRepositoryImpl;

import java.util.List;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetLocalModelsContinuation extends ContinuationImpl {
    public AIModelRepositoryImpl L$0;
    public List L$1;
    public List L$2;
    public Mutex L$3;
    public Object result;
    public int label;
    public final AIModelRepositoryImpl this$0;

    public GetLocalModelsContinuation(AIModelRepositoryImpl aIModelRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = aIModelRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getLocalModels(this);
    }
}
