/*
 * Resume object for SubscriptionRepositoryImpl.restorePurchases_gIAlu_s. When resumed,
 * invokeSuspend keeps the value in result, sets label's sign bit and re-enters the restore method
 * with this instance. It re-boxes any non-suspending answer as kotlin.Result.
 */
package app.model.download;

import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RestorePurchasesContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SubscriptionRepositoryImpl this$0;

    public RestorePurchasesContinuation(SubscriptionRepositoryImpl subscriptionRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = subscriptionRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object restorePurchases_gIAlu_s = this.this$0.restorePurchases_gIAlu_s(null, this);
        // If this is resumed with value v, the caller gets new Result(v); the suspension marker
        // passes through untouched so the wait continues.
        return restorePurchases_gIAlu_s == CoroutineSingletons.COROUTINE_SUSPENDED ? restorePurchases_gIAlu_s : new Result(restorePurchases_gIAlu_s);
    }
}
