/*
 * Resume state for SyncRepositoryImpl.triggerSync_gIAlu_s; invokeSuspend re-enters it with this
 * object after each suspension.
 */
package app.sync;

public final class TriggerSyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public java.lang.Object result;
    public int label;
    public final com.veldafen.ai.data.supabase.SyncRepositoryImpl this$0;
    
    public TriggerSyncContinuation(com.veldafen.ai.data.supabase.SyncRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit flags a resume; label keeps the step number in its low bits.
        this.label |= Integer.MIN_VALUE;
        // The resumed method restores its state from this object, so false carries no new input
        // here.
        java.lang.Object res = this.this$0.triggerSync_gIAlu_s(false, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Box a finished value in kotlin.Result; a suspension returns above unboxed.
        return new kotlin.Result(res);
    }
}
