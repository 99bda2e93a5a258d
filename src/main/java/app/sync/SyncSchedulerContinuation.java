/*
 * Resume state for AuthUserSyncCollector.handleUser; invokeSuspend re-enters it with this object
 * and returns its result as is.
 */
package app.sync;

public final class SyncSchedulerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public java.lang.Object result;
    public int label;
    public final AuthUserSyncCollector this$0;
    
    public SyncSchedulerContinuation(AuthUserSyncCollector $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit flags a resume of this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleUser(null, this);
    }
}
