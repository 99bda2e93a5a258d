package app.sync;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * Authentication repository for user management with Supabase Auth.
 */
public interface AuthRepository {

    /**
     * Each method taking a Continuation is a suspending call. The returned Object is either the
     * final value or the COROUTINE_SUSPENDED marker; after the marker, the value arrives later
     * through that continuation.
     */
    public abstract Object deleteAccount_IoAF18A(Continuation continuation);

    public abstract kotlinx.coroutines.flow.StateFlow getAuthState();

    /**
     * Get current user
     */
    public abstract kotlinx.coroutines.flow.StateFlow getCurrentUser();

    public abstract Object resendVerificationEmail_gIAlu_s(String email, Continuation continuation);

    public abstract Object sendPasswordResetEmail_gIAlu_s(String email, Continuation continuation);

    public abstract Object signInWithEmail_0E7RQCE(String email, String password, Continuation continuation);

    public abstract Object signInWithGoogle_gIAlu_s(Context context, Continuation continuation);

    public abstract Object signOut_IoAF18A(Continuation continuation);

    public abstract Object signUpWithEmail_0E7RQCE(String email, String password, Continuation continuation);

    public abstract Object updateUserPassword_gIAlu_s(String password, Continuation continuation);

    public abstract Object verifyEmailOtp_BWLJW6A(String email, String otp, String password, Continuation continuation);

    public abstract Object verifyRecoveryOtp_0E7RQCE(String email, String otp, Continuation continuation);
}
