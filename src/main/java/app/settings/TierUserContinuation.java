package app.settings;

import com.veldafen.ai.domain.model.AuthUser;
import com.veldafen.ai.domain.model.SubscriptionTier;

import java.io.Serializable;
import java.util.List;

import a9.j_2;
import i9.o_2;
import n2.a0_2;
import u8.h0_2;
import y8.d_2;
import z8.a_2;

/** Suspend lambda that combines the tier, item list, flag and user into one state object. */
public final class TierUserContinuation extends j_2 implements o_2 {
    public SubscriptionTier tier;
    public List items;
    public boolean isPro;
    public AuthUser user;

    /**
     * Arity 5 covers the four combined values plus the continuation.
     */
    public TierUserContinuation(int arity, d_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object a(Object tierValue, Object itemsValue, Object flagValue, Object userValue, Serializable continuationValue) {
        // A wrong argument type fails these casts with ClassCastException, and unboxing the flag
        // throws if it is null.
        SubscriptionTier tier = (SubscriptionTier) tierValue;
        List list = (List) itemsValue;
        boolean booleanValue = ((Boolean) flagValue).booleanValue();
        AuthUser user = (AuthUser) userValue;
        d_2 continuation = (d_2) continuationValue;
        // Each call builds a fresh instance, so arguments from repeated calls never share fields.
        TierUserContinuation lambda = new TierUserContinuation(5, continuation);
        lambda.tier = tier;
        lambda.items = list;
        lambda.isPro = booleanValue;
        lambda.user = user;
        return lambda.invokeSuspend(h0_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 suspended = a_2.COROUTINE_SUSPENDED;
        a0_2.T(result);
        SubscriptionTier tier = this.tier;
        List items = this.items;
        boolean isPro = this.isPro;
        AuthUser user = this.user;
        // Returns the combined value directly; this body never suspends.
        return new Quadruple(tier, items, isPro, user);
    }
}
