/*
 * Resume state for AuthRepositoryImpl.deleteAccount_IoAF18A; invokeSuspend calls that method again
 * with this object to continue where it stopped.
 */
package app.sync;

public final class DeleteAccountContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public java.lang.Object result;
    public int label;
    public final com.veldafen.ai.data.supabase.AuthRepositoryImpl this$0;
    
    public DeleteAccountContinuation(com.veldafen.ai.data.supabase.AuthRepositoryImpl $receiver, kotlin.coroutines.Continuation $completion) {
        super($completion);
        this.this$0 = $receiver;
    }
    
    @java.lang.Override
    public final java.lang.Object invokeSuspend(java.lang.Object $result) {
        this.result = $result;
        // Setting the sign bit tells the method this is a resume, while the low bits of label hold
        // the step reached.
        this.label |= Integer.MIN_VALUE;
        java.lang.Object res = this.this$0.deleteAccount_IoAF18A(this);
        if (res == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED())
            return res;
        // Only a completed value is boxed in kotlin.Result; a suspension marker returns above
        // unboxed.
        return new kotlin.Result(res);
    }
}
