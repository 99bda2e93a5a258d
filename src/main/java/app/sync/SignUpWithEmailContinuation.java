/*
 * Resume state for AuthRepositoryImpl.signUpWithEmail_0E7RQCE; invokeSuspend re-enters that method
 * with this object after each suspension.
 */
package app.sync;

public final class SignUpWithEmailContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public java.lang.Object result;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public SignUpWithEmailContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit flags a resume; the low bits of label still carry the step.
        this.label |= Integer.MIN_VALUE;
        // The nulls are not read on resume; the method continues from this object.
        java.lang.Object res = this.this$0.signUpWithEmail_0E7RQCE(null, null, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Only a finished value is boxed in kotlin.Result.
        return new kotlin.Result(res);
    }
}
