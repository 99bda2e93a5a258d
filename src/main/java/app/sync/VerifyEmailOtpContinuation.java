/*
 * Resume state for AuthRepositoryImpl.verifyEmailOtp_BWLJW6A; invokeSuspend re-enters that method
 * with this object after each suspension.
 */
package app.sync;

public final class VerifyEmailOtpContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public java.lang.Object result;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public VerifyEmailOtpContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit marks a resume, and the low bits of label keep the step.
        this.label |= Integer.MIN_VALUE;
        // The three nulls are not read on resume; the method continues from this object.
        java.lang.Object res = this.this$0.verifyEmailOtp_BWLJW6A(null, null, null, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Only a finished value is boxed in kotlin.Result.
        return new kotlin.Result(res);
    }
}
