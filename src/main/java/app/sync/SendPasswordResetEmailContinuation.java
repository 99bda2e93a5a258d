/*
 * Resume state for AuthRepositoryImpl.sendPasswordResetEmail_gIAlu_s; invokeSuspend hands this
 * object back to that method to continue.
 */
package app.sync;

public final class SendPasswordResetEmailContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public java.lang.Object result;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public SendPasswordResetEmailContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit marks a resume; the step number stays in the low bits of label.
        this.label |= Integer.MIN_VALUE;
        // The resumed call works from this object's state, so its argument is null.
        java.lang.Object res = this.this$0.sendPasswordResetEmail_gIAlu_s(null, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Box a completed value in kotlin.Result; a suspension skips this line.
        return new kotlin.Result(res);
    }
}
