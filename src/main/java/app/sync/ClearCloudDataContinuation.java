/*
 * Resume state for SyncRepositoryImpl.clearCloudData_IoAF18A, which invokeSuspend re-enters with
 * this same object after each suspension.
 */
package app.sync;

public final class ClearCloudDataContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public java.lang.Object result;
    public int label;
    public final com.veldafen.ai.data.supabase.SyncRepositoryImpl this$0;
    
    public ClearCloudDataContinuation(com.veldafen.ai.data.supabase.SyncRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit marks a resume of this object, and the low bits of label keep the step
        // reached.
        this.label |= Integer.MIN_VALUE;
        java.lang.Object res = this.this$0.clearCloudData_IoAF18A(this);
        // COROUTINE_SUSPENDED goes back unwrapped so the caller keeps waiting.
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // A finished value is boxed in kotlin.Result before it reaches the resumed caller.
        return new kotlin.Result(res);
    }
}
