/*
 * Resume state for AuthRepositoryImpl.signInWithGoogle_gIAlu_s; invokeSuspend re-enters that
 * method with this object.
 */
package app.sync;

public final class SignInWithGoogleContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Holds an AuthRepositoryImpl across a suspension; because this field is taken, the resume
     * value is stored in result$1 instead.
     */
    public com.veldafen.ai.data.supabase.AuthRepositoryImpl result;
    public java.lang.Object result$1;
    public int label;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public SignInWithGoogleContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result$1 = $result;
        // The sign bit marks a resume, and the low bits of label keep the step.
        this.label |= Integer.MIN_VALUE;
        java.lang.Object res = this.this$0.signInWithGoogle_gIAlu_s(null, this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Box a finished value in kotlin.Result; COROUTINE_SUSPENDED returned above unboxed.
        return new kotlin.Result(res);
    }
}
