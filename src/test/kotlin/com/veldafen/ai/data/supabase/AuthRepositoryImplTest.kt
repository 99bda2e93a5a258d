package com.veldafen.ai.data.supabase

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.sync.AuthError
import app.sync.AuthState
import app.sync.SignedIn
import com.veldafen.ai.data.security.EncryptionManagerImpl
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import io.github.jan.supabase.gotrue.user.UserInfo
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.SupabaseStandIn

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class AuthRepositoryImplTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var auth: AuthRepositoryImpl

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        auth = AuthRepositoryImpl(context, StandInSupabase.client(), EncryptionManagerImpl(context))
    }

    @Test
    fun signUpWithEmailedCodeThenSignOutAndSignInAgain() = runBlocking {
        val email = StandInSupabase.newEmail()
        val signUp = auth.signUpWithEmail(email, "pw-123456")
        // Sign-up waits for the e-mailed code: no session yet.
        assertTrue(signUp.exceptionOrNull()!!.message!!.startsWith("Verification email sent"))
        assertEquals(AuthState.NoValue, auth.authState.value)

        auth.verifyEmailOtp(email, SupabaseStandIn.lastCode(email)!!, "pw-123456").getOrThrow()
        assertEquals(email, (auth.authState.value as SignedIn).user.email)

        auth.signOut().getOrThrow()
        assertNull(auth.currentUser.value)
        assertEquals(AuthState.NoValue, auth.authState.value)

        // The padded email still finds the account, so surrounding spaces are trimmed before
        // sign-in.
        val user = auth.signInWithEmail(" $email ", "pw-123456").getOrThrow()
        assertEquals(user, auth.currentUser.value)
        // authState wraps the same user that sign-in returned.
        assertEquals(SignedIn(user), auth.authState.value)
    }

    @Test
    fun signInFailuresReadAsMessages() = runBlocking {
        val email = StandInSupabase.newEmail()
        auth.signUpWithEmail(email, "pw-123456")
        val unconfirmed = auth.signInWithEmail(email, "pw-123456")
        // Signing in before the code is confirmed fails with an email-not-verified message.
        assertTrue(unconfirmed.exceptionOrNull()!!.message!!.startsWith("Email not verified."))

        // verifyEmailOtp accepts an empty password argument and still confirms the account.
        auth.verifyEmailOtp(email, SupabaseStandIn.lastCode(email)!!, "").getOrThrow()
        auth.signOut()
        assertTrue(auth.signInWithEmail(email, "wrong").isFailure)
        // A wrong password leaves authState as AuthError, not NoValue.
        assertTrue(auth.authState.value is AuthError)
        // A recovery code that was never sent fails as a Result instead of throwing.
        assertTrue(auth.verifyRecoveryOtp(email, "000000x").isFailure)
    }

    @Test
    fun passwordResetWithEmailedCode() = runBlocking {
        val email = StandInSupabase.newEmail()
        StandInSupabase.signUp(auth, email, "old-password")
        auth.signOut()

        auth.sendPasswordResetEmail(email).getOrThrow()
        auth.resetPasswordWithOtp(email, SupabaseStandIn.lastCode(email)!!, "new-password").getOrThrow()
        auth.signOut()

        // After the reset by code, only the new password signs in.
        assertTrue(auth.signInWithEmail(email, "old-password").isFailure)
        assertTrue(auth.signInWithEmail(email, "new-password").isSuccess)
    }

    @Test
    fun aNameLeftNullInTheMetadataFallsBackToTheEmail() {
        // Explicit JSON nulls for name and avatar are treated as missing. The name falls back to
        // the local part of the email (ann), and the avatar stays null.
        val metadata = buildJsonObject { put("full_name", JsonNull); put("avatar_url", JsonNull) }
        // toAuthUser is an extension declared inside the repository, hence the with(auth) scope.
        val user = with(auth) { UserInfo(aud = "", id = "u1", email = "ann@example.org", userMetadata = metadata).toAuthUser() }
        assertEquals("ann", user.displayName)
        assertNull(user.avatarUrl)
    }

    @Test
    fun unconfiguredSupabaseRefusesWithoutCalling() = runBlocking {
        // Clearing the supabase_config prefs makes sign-in fail with a not-configured message, and
        // authState stays at NoValue.
        context.getSharedPreferences("supabase_config", Context.MODE_PRIVATE).edit().clear().commit()
        val result = auth.signInWithEmail(StandInSupabase.newEmail(), "pw")
        assertTrue(result.exceptionOrNull()!!.message!!.startsWith("Supabase is not configured"))
        assertEquals(AuthState.NoValue, auth.authState.value)
    }

    @Test
    fun deleteAccountRemovesTheUserAndSignsOut() = runBlocking {
        val email = StandInSupabase.newEmail()
        StandInSupabase.signUp(auth, email, "pw-123456")
        // After deletion the session is gone and the account can no longer sign in.
        auth.deleteAccount().getOrThrow()
        assertNull(auth.currentUser.value)
        assertTrue(auth.signInWithEmail(email, "pw-123456").isFailure)
    }
}
