/*
 * Provides an AuthRepository that only reports one fixed signed-in user, for code that reads the
 * current user. currentUser starts at that user and authState at null. No sign-in flow runs, so no
 * network or Supabase setup is needed.
 */
package com.veldafen.ai.testing

import android.content.Context
import app.sync.AuthRepository
import app.sync.AuthState
import com.veldafen.ai.domain.model.AuthUser
import kotlinx.coroutines.flow.MutableStateFlow

/** A user signed in, and nothing more: the buyer the billing tests check out as. */
class SignedIn(user: AuthUser) : AuthRepository {
    /**
     * A MutableStateFlow, so a test holding this object could still change or clear the user.
     */
    override val currentUser = MutableStateFlow<AuthUser?>(user)
    /**
     * Starts as null.
     */
    override val authState = MutableStateFlow<AuthState?>(null)
    override suspend fun deleteAccount(): Result<Unit> = TODO()
    override suspend fun resendVerificationEmail(email: String): Result<Unit> = TODO()
    override suspend fun sendPasswordResetEmail(email: String): Result<Unit> = TODO()
    override suspend fun signInWithEmail(email: String, password: String): Result<AuthUser> = TODO()
    override suspend fun signInWithGoogle(context: Context): Result<AuthUser> = TODO()
    override suspend fun signOut(): Result<Unit> = TODO()
    override suspend fun signUpWithEmail(email: String, password: String): Result<Unit> = TODO()
    override suspend fun updateUserPassword(newPassword: String): Result<Unit> = TODO()
    override suspend fun verifyEmailOtp(email: String, token: String, password: String): Result<Unit> = TODO()
    override suspend fun verifyRecoveryOtp(email: String, token: String): Result<Unit> = TODO()
}
