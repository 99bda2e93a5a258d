package app.sync;

/**
 * Suspend lambda over a CoroutineScope. It starts four SyncPartTask children, indices 0 to 3,
 * which all share one userId, timestamp and deletions value.
 */
public final class SyncTasksLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, java.lang.Object> {
    public java.lang.Object scope;
    public final com.veldafen.ai.data.supabase.SyncRepositoryImpl this$0;
    public final java.lang.String $userId;
    public final long $timestamp;
    public final RemoteDeletions $deletions;
    
    public SyncTasksLauncher(com.veldafen.ai.data.supabase.SyncRepositoryImpl $receiver, java.lang.String $userId, long $timestamp, RemoteDeletions $deletions, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = $receiver;
        this.$userId = $userId;
        this.$timestamp = $timestamp;
        this.$deletions = $deletions;
    }
    
    /**
     * create copies the captured userId, timestamp and deletions into a fresh instance and keeps
     * the scope, so each invocation has its own state.
     */
    @java.lang.Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(java.lang.Object value, kotlin.coroutines.Continuation<?> $completion) {
        SyncTasksLauncher l = new SyncTasksLauncher(this.this$0, this.$userId, this.$timestamp, this.$deletions, $completion);
        l.scope = value;
        return l;
    }
    
    @java.lang.Override
    public final java.lang.Object invoke(kotlinx.coroutines.CoroutineScope p1, kotlin.coroutines.Continuation<? super kotlin.Unit> p2) {
        return ((SyncTasksLauncher)create(p1, p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        java.lang.Object p1 = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume value is rethrown here, before any task is created.
        kotlin.ResultKt.throwOnFailure($result);
        kotlinx.coroutines.CoroutineScope $this$coroutineScope = (kotlinx.coroutines.CoroutineScope)this.scope;
        // one child coroutine per sync part, selected by the last constructor argument
        dc.h0_2.w($this$coroutineScope, null, new SyncPartTask(this.this$0, this.$userId, this.$timestamp, this.$deletions, null, 0), 3);
        dc.h0_2.w($this$coroutineScope, null, new SyncPartTask(this.this$0, this.$userId, this.$timestamp, this.$deletions, null, 1), 3);
        dc.h0_2.w($this$coroutineScope, null, new SyncPartTask(this.this$0, this.$userId, this.$timestamp, this.$deletions, null, 2), 3);
        // Only the fourth call's return value is returned. The first three are discarded.
        return dc.h0_2.w($this$coroutineScope, null, new SyncPartTask(this.this$0, this.$userId, this.$timestamp, this.$deletions, null, 3), 3);
    }
}
