/*
 * Turns five combined values into one BillingExtraState: invoke copies its arguments into a fresh
 * lambda and calls invokeSuspend directly, which builds the state in one step without suspending.
 */
package app.settings;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

/** Suspend lambda that combines three strings and two flags into one state object. */
public final class PreferencesContinuation extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    public boolean secondFlag;
    public boolean firstFlag;
    public String first;
    public String second;
    public String third;

    public PreferencesContinuation(Continuation continuation) {
        // Arity 6 counts the five values plus the trailing continuation.
        super(6, continuation);
    }

    /** Takes the combined values in SubscriptionViewModel's order: loading, error, portal URL, next billing, annual. */
    @Override
    public final Object invoke(Object loading, Object error, Object portalUrl, Object nextBilling, Object annual, Object continuation) {
        // A new instance per call keeps each invocation's values in its own fields, so calls never
        // overwrite each other's fields.
        PreferencesContinuation lambda = new PreferencesContinuation((Continuation) continuation);
        // Casting to Boolean and assigning to a boolean field unboxes, so a null loading or annual
        // value throws NullPointerException.
        lambda.firstFlag = (Boolean) loading;
        lambda.first = (String) error;
        lambda.second = (String) portalUrl;
        lambda.third = (String) nextBilling;
        lambda.secondFlag = (Boolean) annual;
        return lambda.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed result is a failure; invoke passes Unit, so this does not throw
        // there.
        ResultKt.throwOnFailure(result);
        boolean firstFlag = this.firstFlag;
        String first = this.first;
        String second = this.second;
        String third = this.third;
        // Constructor order differs from argument order: error, portal URL and next billing come
        // first, then loading, then annual.
        return new BillingExtraState(first, second, third, firstFlag, this.secondFlag);
    }
}
