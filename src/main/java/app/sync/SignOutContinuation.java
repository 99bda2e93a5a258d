/*
 * Resume state for AuthRepositoryImpl.signOut_IoAF18A; invokeSuspend calls that method again with
 * this object to continue.
 */
package app.sync;

public final class SignOutContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public java.lang.Object result;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public SignOutContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // The sign bit flags a resume, while the low bits of label hold the step reached.
        this.label |= Integer.MIN_VALUE;
        java.lang.Object res = this.this$0.signOut_IoAF18A(this);
        // COROUTINE_SUSPENDED is passed through unchanged so the caller keeps waiting.
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // A finished value reaches the caller boxed in kotlin.Result.
        return new kotlin.Result(res);
    }
}
