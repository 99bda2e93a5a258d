/*
 * Maps a Boolean to its negation inside a suspend lambda. create copies the incoming Boolean into
 * value, and invokeSuspend returns its inverse, so true yields false.
 */
package app.chat.ui;

public final class InvertBooleanJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public boolean value;

    public InvertBooleanJob(int i, kotlin.coroutines.Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object input, kotlin.coroutines.Continuation continuation) {
        InvertBooleanJob invertBooleanJob = new InvertBooleanJob(2, continuation);
        invertBooleanJob.value = ((Boolean) input).booleanValue();
        return invertBooleanJob;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        ((Boolean) arg1).booleanValue();
        return ((InvertBooleanJob) create((Boolean) arg1, (kotlin.coroutines.Continuation) arg2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        // Never suspends. The inverted value is boxed with Boolean.valueOf and returned directly
        // from invoke.
        return Boolean.valueOf(!this.value);
    }
}
