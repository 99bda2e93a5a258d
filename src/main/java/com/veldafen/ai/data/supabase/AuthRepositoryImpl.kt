/*
 * Keeps the app's sign-in state in two state flows and offers suspend calls for email,
 * one-time-code, password, Google and account operations. A collector started at construction
 * listens to the Supabase session status and rewrites both flows on each change. Most operations
 * switch to the IO dispatcher and hand off to app.sync helpers, passing this repository along. The
 * Google path finds an Activity, gets an ID token from Credential Manager and trades it for a
 * Supabase session. It sets the flows itself only for loading, cancellation and errors; on success
 * it leaves them to the collector.
 */
package com.veldafen.ai.data.supabase

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.veldafen.ai.domain.model.AuthProvider
import com.veldafen.ai.domain.model.AuthUser
import app.sync.AuthError
import app.sync.DeleteAccountCoroutine
import app.sync.ResendVerificationEmail
import app.sync.ResetPasswordRequest
import app.sync.ResetPasswordWithOtp
import app.sync.SignOutLambda
import app.sync.SignedIn
import app.sync.VerifyRecoveryOtp
import app.sync.emailSignInCoroutine
import app.sync.signUpWithEmailCoroutine
import app.sync.updatePasswordCoroutine
import app.sync.verifyEmailOtp as verifySignUpOtp
import config.SupabaseConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.Google
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.gotrue.providers.builtin.IDToken
import io.github.jan.supabase.gotrue.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import security.EncryptionManager
import androidx.credentials.exceptions.GetCredentialCancellationException as GoogleSignInCancelledException
import androidx.credentials.exceptions.GetCredentialException as GoogleSignInException
import androidx.credentials.exceptions.NoCredentialException
import app.sync.AuthRepository
import app.sync.AuthState

class AuthRepositoryImpl(
    val appContext: Context,
    val supabase: SupabaseClient,
    val encryptionManager: EncryptionManager
) : AuthRepository {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so the session collector is
     * not taken down by another launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts at NoValue and is written by the collector and by signInWithGoogle; it stays public
     * next to the read-only authState view.
     */
    val _authState = MutableStateFlow<AuthState?>(AuthState.NoValue)
    override val authState: StateFlow<AuthState?> = _authState.asStateFlow()

    /**
     * Stays null until the collector sees an authenticated session with a current user.
     */
    val _currentUser = MutableStateFlow<AuthUser?>(null)
    override val currentUser: StateFlow<AuthUser?> = _currentUser.asStateFlow()

    init {
        // Runs for as long as the scope lives, so any instance of this class keeps observing the
        // session from construction on.
        scope.launch {
            try {
                // Each emission overwrites the flows, so the latest status wins over any value set
                // earlier by a sign-in call.
                supabase.auth.sessionStatus.collect { status ->
                    android.util.Log.d("AuthRepository", "Session status changed: ${status::class.simpleName}")
                    when (status) {
                        is SessionStatus.Authenticated -> {
                            try {
                                val user = supabase.auth.currentUserOrNull()
                                // An Authenticated status with no current user is treated as
                                // signed out rather than as an error.
                                if (user != null) {
                                    val authUser = user.toAuthUser()
                                    android.util.Log.d("AuthRepository", "User authenticated: ${authUser.email}, name: ${authUser.displayName}")
                                    _currentUser.value = authUser
                                    _authState.value = SignedIn(authUser)
                                } else {
                                    _authState.value = AuthState.NoValue
                                    _currentUser.value = null
                                }
                            } catch (e: Exception) {
                                android.util.Log.e("AuthRepository", "Failed to get user", e)
                                _authState.value = AuthError("Failed to get user profile: ${e.message}")
                                _currentUser.value = null
                            }
                        }
                        is SessionStatus.NotAuthenticated -> {
                            _authState.value = AuthState.NoValue
                            _currentUser.value = null
                        }
                        is SessionStatus.LoadingFromStorage -> {
                            _authState.value = AuthState.Loading
                        }
                        is SessionStatus.NetworkError -> {
                            // Unlike the other branches, _currentUser is left as it was, so a
                            // known user can still show while authState reports the error.
                            _authState.value = AuthError("Network error: Failed to connect to authentication server.")
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("AuthRepository", "Failed to collect session status", e)
                _authState.value = AuthError("Session status observation failed: ${e.message}")
            }
        }
    }

    fun UserInfo.toAuthUser(): AuthUser {
        val mappedEmail = email?.trim()
        val metadata = userMetadata

        // Try several metadata keys for the display name.
        val nameKeys = listOf("full_name", "name")
        // jsonPrimitive throws for objects and arrays, and runCatching turns that into null so the
        // next key is tried; JsonNull yields null content.
        var mappedDisplayName = nameKeys.firstNotNullOfOrNull { key ->
            runCatching { metadata?.get(key)?.jsonPrimitive?.contentOrNull }.getOrNull()
        }
        if (mappedDisplayName == null) {
            // This is reached only when neither key held a usable primitive. toString() then gives
            // the raw JSON text of whatever non-null value is there. Otherwise the name falls back to the part of
            // the email before the first "@", or the whole email if it has no "@".
            mappedDisplayName = metadata?.get("full_name")?.takeUnless { it is JsonNull }?.toString()?.trim()
                ?: metadata?.get("name")?.takeUnless { it is JsonNull }?.toString()?.trim()
                ?: mappedEmail?.substringBefore("@")
        }
        mappedDisplayName = mappedDisplayName?.trim()

        // Try several metadata keys for the avatar URL.
        val avatarKeys = listOf("avatar_url", "picture")
        var mappedAvatarUrl = avatarKeys.firstNotNullOfOrNull { key ->
            runCatching { metadata?.get(key)?.jsonPrimitive?.contentOrNull }.getOrNull()
        }
        // Same fallback as the name, but with no email step, so the avatar can remain null.
        if (mappedAvatarUrl == null) {
            mappedAvatarUrl = metadata?.get("avatar_url")?.takeUnless { it is JsonNull }?.toString()?.trim()
                ?: metadata?.get("picture")?.takeUnless { it is JsonNull }?.toString()?.trim()
        }
        mappedAvatarUrl = mappedAvatarUrl?.trim()
        
        // Extract provider from appMetadata
        val appMetadata = appMetadata
        // toString on a JSON string keeps its quotes, e.g. "\"google\"", so matching uses
        // contains. A missing provider gives "" and maps to UNKNOWN, and "google" is checked
        // before "email".
        val providerStr = appMetadata?.get("provider")?.toString()?.lowercase() ?: ""
        val provider = when {
            providerStr.contains("google") -> AuthProvider.GOOGLE
            providerStr.contains("email") -> AuthProvider.EMAIL
            else -> AuthProvider.UNKNOWN
        }
        
        return AuthUser(
            id = id,
            email = mappedEmail,
            displayName = mappedDisplayName,
            avatarUrl = mappedAvatarUrl,
            provider = provider
        )
    }

    override suspend fun signInWithEmail(email: String, password: String): Result<AuthUser> = withContext(Dispatchers.IO) {
        emailSignInCoroutine(email, password)
    }

    override suspend fun signUpWithEmail(email: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        // map { } drops the success value but keeps any failure.
        signUpWithEmailCoroutine(email, password).map { }
    }

    override suspend fun verifyEmailOtp(email: String, token: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        verifySignUpOtp(email, token, password).map { }
    }

    override suspend fun verifyRecoveryOtp(email: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        // The helper is built with this repository and the inputs, then invoked; its Result is
        // returned unchanged.
        VerifyRecoveryOtp(this@AuthRepositoryImpl, email, token)()
    }

    override suspend fun updateUserPassword(newPassword: String): Result<Unit> = withContext(Dispatchers.IO) {
        updatePasswordCoroutine(newPassword).map { }
    }

    override suspend fun resendVerificationEmail(email: String): Result<Unit> = withContext(Dispatchers.IO) {
        ResendVerificationEmail(this@AuthRepositoryImpl, email)()
    }

    override suspend fun sendPasswordResetEmail(email: String): Result<Unit> = withContext(Dispatchers.IO) {
        ResetPasswordRequest(this@AuthRepositoryImpl, email)()
    }

    /**
     * Without override this is not part of AuthRepository, so callers need the concrete type; the
     * helper's success value is discarded.
     */
    suspend fun resetPasswordWithOtp(email: String, token: String, newPassword: String): Result<Unit> = withContext(Dispatchers.IO) {
        ResetPasswordWithOtp(this@AuthRepositoryImpl, email, token, newPassword)().map { }
    }

    override suspend fun signInWithGoogle(context: Context): Result<AuthUser> {
        // Returns before setting Loading, so an unconfigured app leaves authState untouched.
        if (!SupabaseConfig.isConfigured(appContext)) {
            return Result.failure(
                IllegalStateException("Supabase is not configured. Please configure your Supabase URL and Anon Key.")
            )
        }

        // Every failing path below replaces Loading; on success it stays until the session
        // collector reports Authenticated.
        _authState.value = AuthState.Loading

        // Fall back to a placeholder when no web client ID is set.
        val webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"
        val serverClientId = if (webClientId.isBlank()) "placeholder-client-id.apps.googleusercontent.com" else webClientId

        // Passing false offers every account on the device, not only ones that have already
        // authorized this app.
        val googleIdTokenOptions = com.google.android.libraries.identity.googleid.GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(serverClientId)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdTokenOptions)
            .build()

        // Unwrap the context to find the hosting Activity, if any.
        var activity: Activity? = null
        var currentContext: Context = context
        // Activity is itself a ContextWrapper, so each step checks for it before unwrapping. The
        // loop ends at the first context that is not a wrapper, and then the given context is used
        // instead.
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                activity = currentContext
                break
            }
            currentContext = currentContext.baseContext
        }

        val resultContext: Context = activity ?: context
        val authResult = runCatching {
            // A timeout after 60 seconds is caught by runCatching and reported through the generic
            // error branch below.
            kotlinx.coroutines.withTimeout(60_000) {
                val credentialManager = CredentialManager.create(resultContext)
                val result = credentialManager.getCredential(
                    context = resultContext,
                    request = request
                )
                
                val credential = result.credential
                // Any other credential type becomes a failure here rather than being passed on to
                // Supabase.
                if (credential !is com.google.android.libraries.identity.googleid.GoogleIdTokenCredential) {
                    throw IllegalArgumentException("Unexpected credential type returned by Credential Manager: ${credential::class.java.simpleName}")
                }
                
                val idToken = credential.idToken

                supabase.auth.signInWith(IDToken) {
                    this.idToken = idToken
                    this.provider = Google
                }
                
                // The block's value is the mapped user, so a successful result already carries the
                // AuthUser.
                supabase.auth.currentUserOrNull()?.toAuthUser()
                    ?: throw IllegalStateException("Sign in successful but user cannot be retrieved")
            }
        }

        // runCatching also catches the caller's own cancellation, so this rethrows it and keeps it
        // from being reported as a sign-in error.
        currentCoroutineContext().ensureActive()

        if (authResult.isSuccess) {
            return authResult
        }

        val authError = authResult.exceptionOrNull()
        if (authError is GoogleSignInCancelledException) {
            // Dismissing the picker is not an error: the state returns to SignedIn for a known
            // user, or to NoValue.
            _authState.value = _currentUser.value?.let { SignedIn(it) } ?: AuthState.NoValue
            return Result.failure(authError)
        }

        Log.e("AuthRepository", "Native Google Sign-In failed", authError)

        // NoCredentialException is a subclass of GetCredentialException, so it must be matched
        // first to get its own message.
        val message = when (authError) {
            is NoCredentialException ->
                "No credentials available: Ensure the Android OAuth Client ID (package: com.veldafen.ai, SHA-1: 79:56:C1:21:93:64:B1:C5:D5:DC:4E:13:5F:1D:B5:A9:58:20:25:B1) is registered in Google Cloud Console."
            is GoogleSignInException ->
                "Google sign-in error: ${authError.type} (${authError.message})"

            else -> authError?.localizedMessage ?: "Google sign-in failed"
        }

        _authState.value = AuthError(message)

        // Returns the original exception when there is one, so callers can still check its type.
        return Result.failure(authError ?: Exception(message))
    }

    override suspend fun deleteAccount(): Result<Unit> = withContext(Dispatchers.IO) {
        // Delegates to the app.sync helper on the IO dispatcher and returns its Result as is.
        DeleteAccountCoroutine(this@AuthRepositoryImpl).invoke()
    }

    override suspend fun signOut(): Result<Unit> = withContext(Dispatchers.IO) {
        // Delegates sign-out to the app.sync helper; the flows change only through the session
        // collector.
        SignOutLambda(this@AuthRepositoryImpl)()
    }
}
