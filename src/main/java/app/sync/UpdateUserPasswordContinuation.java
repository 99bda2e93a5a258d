/*
 * Resume state for AuthRepositoryImpl.updateUserPassword_gIAlu_s; invokeSuspend hands this object
 * back to that method to continue.
 */
package app.sync;

public final class UpdateUserPasswordContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public java.lang.Object result;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public UpdateUserPasswordContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit marks a resume, and the low bits of label hold the step reached.
        this.label |= Integer.MIN_VALUE;
        // The method resumes from this object, so its null argument is not read.
        java.lang.Object res = this.this$0.updateUserPassword_gIAlu_s(null, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Only a finished value is wrapped in kotlin.Result.
        return new kotlin.Result(res);
    }
}
