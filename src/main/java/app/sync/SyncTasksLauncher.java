/*
 * Runs as the body of a coroutine scope. invoke makes a fresh copy through create, bound to the
 * caller's continuation and scope, and runs invokeSuspend once. That single step only launches the
 * children and returns; it never suspends, so waiting for them is left to the scope that owns
 * them.
 */
package app.sync;

/**
 * Suspend lambda over a CoroutineScope. It starts four UploadLocalDataLambda children, indices 0 to 3,
 * which all share one userId, timestamp and deletions value.
 */
public final class SyncTasksLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, java.lang.Object> {
    /**
     * The CoroutineScope receiver, set by create; invokeSuspend launches into it.
     */
    public java.lang.Object scope;
    public final com.veldafen.ai.data.supabase.SyncRepositoryImpl this$0;
    /**
     * These captured values are passed unchanged to every child.
     */
    public final java.lang.String $userId;
    public final long $timestamp;
    public final RemoteDeletions $deletions;
    
    public SyncTasksLauncher(com.veldafen.ai.data.supabase.SyncRepositoryImpl $receiver, java.lang.String $userId, long $timestamp, RemoteDeletions $deletions, kotlin.coroutines.Continuation $completion) {
        // Arity 2 matches Function2: the scope receiver plus the continuation.
        super(2, $completion);
        this.this$0 = $receiver;
        this.$userId = $userId;
        this.$timestamp = $timestamp;
        this.$deletions = $deletions;
    }
    
    @java.lang.Override
    public final kotlin.coroutines.Continuation create(java.lang.Object value, kotlin.coroutines.Continuation<?> $completion) {
        // Each call gets a new instance, so each run has its own scope field and completion while
        // the captured values stay shared.
        SyncTasksLauncher l = new SyncTasksLauncher(this.this$0, this.$userId, this.$timestamp, this.$deletions, $completion);
        l.scope = value;
        return l;
    }
    
    @java.lang.Override
    public final java.lang.Object invoke(kotlinx.coroutines.CoroutineScope p1, kotlin.coroutines.Continuation<? super kotlin.Unit> p2) {
        // Unit is the initial resume value, which throwOnFailure accepts.
        return ((SyncTasksLauncher)create(p1, p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        java.lang.Object p1 = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the lambda is resumed with a failed Result, this rethrows its exception before any
        // child is launched.
        kotlin.ResultKt.throwOnFailure($result);
        kotlinx.coroutines.CoroutineScope $this$coroutineScope = (kotlinx.coroutines.CoroutineScope)this.scope;
        // one child coroutine per sync part, selected by the last constructor argument
        kotlinx.coroutines.BuildersKt.launch($this$coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, completion) -> new UploadLocalDataLambda(this.this$0, this.$userId, this.$timestamp, this.$deletions, 0).invoke(completion));
        kotlinx.coroutines.BuildersKt.launch($this$coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, completion) -> new UploadLocalDataLambda(this.this$0, this.$userId, this.$timestamp, this.$deletions, 1).invoke(completion));
        kotlinx.coroutines.BuildersKt.launch($this$coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, completion) -> new UploadLocalDataLambda(this.this$0, this.$userId, this.$timestamp, this.$deletions, 2).invoke(completion));
        // The last launch's Job is returned as the step's result; the other three stay reachable
        // only as children of the scope.
        return kotlinx.coroutines.BuildersKt.launch($this$coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, completion) -> new UploadLocalDataLambda(this.this$0, this.$userId, this.$timestamp, this.$deletions, 3).invoke(completion));
    }
}
