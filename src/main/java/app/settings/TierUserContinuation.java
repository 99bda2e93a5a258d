/*
 * Bundles a subscription tier, an item list, a flag and an AuthUser into one Quadruple: invoke
 * stores its arguments on a new lambda built with arity 5 and runs invokeSuspend right away, which
 * returns the tuple without suspending.
 */
package app.settings;

import com.veldafen.ai.domain.model.AuthUser;
import com.veldafen.ai.domain.model.SubscriptionTier;

import java.io.Serializable;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;

/** Suspend lambda that combines the tier, item list, flag and user into one state object. */
public final class TierUserContinuation extends SuspendLambda implements Function5<Object, Object, Object, Object, Object, Object> {
    public SubscriptionTier tier;
    public List items;
    public boolean isPro;
    public AuthUser user;

    /**
     * Arity comes from the caller; invoke passes 5, the four values plus the continuation.
     */
    public TierUserContinuation(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object tierValue, Object itemsValue, Object flagValue, Object userValue, Object continuationValue) {
        SubscriptionTier tier = (SubscriptionTier) tierValue;
        List list = (List) itemsValue;
        // Unboxing here throws NullPointerException if the flag argument is null.
        boolean booleanValue = ((Boolean) flagValue).booleanValue();
        AuthUser user = (AuthUser) userValue;
        Continuation continuation = (Continuation) continuationValue;
        // A fresh instance per call keeps separate invocations from sharing fields.
        TierUserContinuation lambda = new TierUserContinuation(5, continuation);
        lambda.tier = tier;
        lambda.items = list;
        lambda.isPro = booleanValue;
        lambda.user = user;
        return lambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed result; the Unit passed by invoke is never one.
        ResultKt.throwOnFailure(result);
        SubscriptionTier tier = this.tier;
        List items = this.items;
        boolean isPro = this.isPro;
        AuthUser user = this.user;
        // Values go in the same order they were received: tier, items, flag, user.
        return new Quadruple(tier, items, isPro, user);
    }
}
