/*
 * Resume object for SubscriptionRepositoryImpl.launchBillingFlow_0E7RQCE. invokeSuspend records
 * the value handed in, sets the top bit of label and re-enters the method, which takes two further
 * arguments, with this continuation. A plain answer is then boxed as kotlin.Result.
 */
package app.model.download;

import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchBillingFlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SubscriptionRepositoryImpl this$0;

    public LaunchBillingFlowContinuation(SubscriptionRepositoryImpl subscriptionRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = subscriptionRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object launchBillingFlow_0E7RQCE = this.this$0.launchBillingFlow_0E7RQCE(null, null, this);
        // Boxing is skipped for COROUTINE_SUSPENDED so that suspension still reaches the caller;
        // any other value v comes back as new Result(v).
        return launchBillingFlow_0E7RQCE == CoroutineSingletons.COROUTINE_SUSPENDED ? launchBillingFlow_0E7RQCE : new Result(launchBillingFlow_0E7RQCE);
    }
}
