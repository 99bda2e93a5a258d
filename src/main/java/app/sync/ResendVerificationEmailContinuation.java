/*
 * Resume state for AuthRepositoryImpl.resendVerificationEmail_gIAlu_s; invokeSuspend re-enters
 * that method with this object.
 */
package app.sync;

public final class ResendVerificationEmailContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public java.lang.Object result;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public ResendVerificationEmailContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit marks a resume, and label keeps the step number in its low bits.
        this.label |= Integer.MIN_VALUE;
        // The resumed method works from this object, not from its null parameter.
        java.lang.Object res = this.this$0.resendVerificationEmail_gIAlu_s(null, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Only a finished value is boxed in kotlin.Result; a suspension returns above unboxed.
        return new kotlin.Result(res);
    }
}
