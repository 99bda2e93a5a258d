/*
 * Resume state for SubscriptionRepositoryImpl.openCustomerPortal_gIAlu_s. invokeSuspend saves the
 * incoming value in result, ORs Integer.MIN_VALUE into label and calls the portal method again
 * with itself. A returned value that is not the suspension marker is wrapped in kotlin.Result.
 */
package app.model.download;

import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OpenCustomerPortalContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SubscriptionRepositoryImpl this$0;

    public OpenCustomerPortalContinuation(SubscriptionRepositoryImpl subscriptionRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = subscriptionRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object openCustomerPortal_gIAlu_s = this.this$0.openCustomerPortal_gIAlu_s(null, this);
        // Only COROUTINE_SUSPENDED escapes unwrapped; a returned v reaches the caller as new
        // Result(v), which keeps the Result-typed contract.
        return openCustomerPortal_gIAlu_s == CoroutineSingletons.COROUTINE_SUSPENDED ? openCustomerPortal_gIAlu_s : new Result(openCustomerPortal_gIAlu_s);
    }
}
