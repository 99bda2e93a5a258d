/*
 * Holds the resume state for SubscriptionRepositoryImpl.cancelSubscription_IoAF18A. When resumed,
 * invokeSuspend stores the incoming value in result, sets the sign bit of label and calls the
 * repository method again with this object. It then boxes any plain answer back into
 * kotlin.Result.
 */
package app.model.download;

import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CancelSubscriptionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SubscriptionRepositoryImpl this$0;

    public CancelSubscriptionContinuation(SubscriptionRepositoryImpl subscriptionRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = subscriptionRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the top bit. For example, a label of 2 becomes
        // 0x80000002, and masking that bit off gives back 2.
        this.label |= Integer.MIN_VALUE;
        Object cancelSubscription_IoAF18A = this.this$0.cancelSubscription_IoAF18A(this);
        // The suspension marker must pass through unwrapped so that the caller suspends too; any
        // other value v is handed on as new Result(v).
        return cancelSubscription_IoAF18A == CoroutineSingletons.COROUTINE_SUSPENDED ? cancelSubscription_IoAF18A : new Result(cancelSubscription_IoAF18A);
    }
}
