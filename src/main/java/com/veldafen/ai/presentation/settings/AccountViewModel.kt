/*
 * Backs the account settings screen. Four repository flows (auth state, current user, sync
 * enabled, sync status) are copied into one AccountUiState. Each user action checks its input,
 * raises a busy flag and calls the auth, sync or encryption layer in viewModelScope. It then
 * lowers the flag and reports the outcome through infoMessage. Email sign-up runs in order: a
 * sign-up call records pendingPassword, an OTP check sends that password along, and a password
 * step ends with a forced sync. Dialog visibility for account deletion, recovery-key export and
 * key import lives in the same state.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.settings.AccountUiState

import app.sync.AuthRepository
import app.sync.SyncRepository

import com.veldafen.ai.data.local.ChatDao
import com.veldafen.ai.data.local.MessageDao
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.data.local.SavedMessageDao
import com.veldafen.ai.data.local.SyncTombstoneDao

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import security.EncryptionManager

import java.util.UUID

class AccountViewModel(
    private val context: Context,
    internal val authRepository: AuthRepository,
    internal val syncRepository: SyncRepository,
    private val encryptionManager: EncryptionManager,
    internal val chatDao: ChatDao,
    internal val messageDao: MessageDao,
    internal val savedMessageDao: SavedMessageDao,
    internal val syncTombstoneDao: SyncTombstoneDao,
    internal val notebookRepository: NotebookRepository
) : ViewModel() {

    /**
     * This is the single source of screen state. Every change goes through update, which re-runs
     * its lambda if another writer changed the value in between, so the init collectors and the
     * action coroutines never overwrite each other's fields.
     */
    internal val _uiState = MutableStateFlow(AccountUiState())
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, an emit here waits until every current collector has taken the
     * value, and a value emitted while nobody collects is dropped.
     */
    internal val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()
    /**
     * Holds the password from the latest signInWithEmail, signUpWithEmail or startEmailSignUp
     * call. The OTP verifiers pass it on, so a verification must follow the call that set it. It
     * starts empty and nothing here clears it.
     */
    internal var pendingPassword = ""

    /**
     * Each collector copies one repository value into its own field. collectLatest cancels an
     * unfinished handler when a newer value arrives, and all four jobs run until the ViewModel is
     * cleared.
     */
    init {
        viewModelScope.launch {
            authRepository.authState.collectLatest { status ->
                _uiState.update { it.copy(authState = status) }
            }
        }
        viewModelScope.launch {
            authRepository.currentUser.collectLatest { user ->
                _uiState.update { it.copy(currentUser = user) }
            }
        }
        viewModelScope.launch {
            syncRepository.isSyncEnabled.collectLatest { enabled ->
                _uiState.update { it.copy(isSyncEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            syncRepository.syncStatus.collectLatest { status ->
                _uiState.update { it.copy(syncStatus = status) }
            }
        }
    }

    /**
     * The caller's Context, not the constructor's, is handed to the repository. Success and
     * failure both clear isPerformingAuth, and the failure text carries the exception message.
     */
    fun signInWithGoogle(context: Context) {
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.signInWithGoogle(context)
            result.onSuccess {
                _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Signed in with Google") }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        infoMessage = "Google sign-in failed: ${error.message}"
                    )
                }
            }
        }
    }

    fun signInWithEmail(email: String, pass: String) {
        // isBlank also rejects whitespace-only input such as "  ". The early return leaves
        // pendingPassword and the busy flag untouched.
        if (email.isBlank() || pass.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Email and password cannot be empty") }
            return
        }
        // The password is stored before the request starts, so a later OTP verification can send
        // it even if this login fails.
        pendingPassword = pass
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.signInWithEmail(email, pass)
            result.onSuccess {
                _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Logged in with Email") }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        infoMessage = "Login failed: ${error.message}"
                    )
                }
            }
        }
    }

    /**
     * The blank check and busy-flag handling match signInWithEmail, and the password is likewise
     * kept for the OTP step.
     */
    fun signUpWithEmail(email: String, pass: String) {
        if (email.isBlank() || pass.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Email and password cannot be empty") }
            return
        }
        pendingPassword = pass
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            // Success means signed in at once (no data); a pending confirmation comes back as a failure
            // whose message says the e-mail was sent.
            val result = authRepository.signUpWithEmail(email, pass).map<Unit, Unit?> { null }
                .recoverCatching { e -> if (e.message?.contains("Verification email sent", ignoreCase = true) == true) Unit else throw e }
            // Tracing the mapping above: a plain success becomes null and shows the created
            // message. A failure whose message contains "verification email sent", in any case,
            // becomes Unit and opens the verification step. Any other failure is rethrown and
            // reaches onFailure.
            result.onSuccess { data ->
                if (data == null) {
                    // Auto-confirm enabled: logged in directly
                    _uiState.update { 
                        it.copy(
                            isPerformingAuth = false, 
                            infoMessage = "Email account created successfully"
                        ) 
                    }
                } else {
                    // Confirm email required: show verification screen
                    _uiState.update { 
                        it.copy(
                            isPerformingAuth = false, 
                            pendingVerificationEmail = email,
                            isEmailVerificationPending = true,
                            infoMessage = "Verification email sent to $email. Check your inbox!"
                        ) 
                    }
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isPerformingAuth = false,
                        infoMessage = "Registration failed: ${error.message}"
                    )
                }
            }
        }
    }

    /**
     * Starts sign-up from an email alone, using a generated password that the user later replaces
     * through updateUserPassword.
     */
    fun startEmailSignUp(email: String) {
        if (email.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Email cannot be empty") }
            return
        }
        // Random temporary password used until the user sets a real one
        val randomPass = "Acme#${UUID.randomUUID().toString().take(12)}!"
        // The generated value is a fixed prefix, the first 12 characters of a UUID string (eight
        // hex digits, a hyphen, three hex digits) and "!". It is kept here so OTP verification can
        // send it.
        pendingPassword = randomPass
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            // Success means signed in at once (no data); a pending confirmation comes back as a failure
            // whose message says the e-mail was sent.
            val result = authRepository.signUpWithEmail(email, randomPass).map<Unit, Unit?> { null }
                .recoverCatching { e -> if (e.message?.contains("Verification email sent", ignoreCase = true) == true) Unit else throw e }
            // The null/Unit split is the same as in signUpWithEmail. On direct success the pending
            // flag is false but pendingVerificationEmail is still filled, which carries the email
            // into the password step.
            result.onSuccess { data ->
                if (data == null) {
                    // Auto-confirm enabled: move past OTP directly to password creation
                    _uiState.update { 
                        it.copy(
                            isPerformingAuth = false, 
                            isEmailVerificationPending = false,
                            pendingVerificationEmail = email,
                            infoMessage = "Account created. Please set your password to continue."
                        ) 
                    }
                } else {
                    // Confirmation is pending, so both the email and the pending flag are set for
                    // the code entry.
                    _uiState.update { 
                        it.copy(
                            isPerformingAuth = false, 
                            pendingVerificationEmail = email,
                            isEmailVerificationPending = true,
                            infoMessage = "Verification email sent to $email"
                        ) 
                    }
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isPerformingAuth = false, infoMessage = "Registration failed: ${error.message}")
                }
            }
        }
    }

    /**
     * Confirms a sign-up code. On success it clears the pending flag and sets isSignUpOtpVerified,
     * and the message notes that a password step is still to come.
     */
    fun verifySignUpOtp(email: String, token: String) {
        if (email.isBlank() || token.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Verification code cannot be empty") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            // pendingPassword is whatever the latest sign-in or sign-up stored, or the empty
            // string if none ran.
            val result = authRepository.verifyEmailOtp(email, token, pendingPassword)
            result.onSuccess {
                _uiState.update { 
                    it.copy(
                        isPerformingAuth = false, 
                        isEmailVerificationPending = false,
                        isSignUpOtpVerified = true,
                        infoMessage = "Email verified but account NOT yet created."
                    ) 
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isPerformingAuth = false, infoMessage = "Verification failed: ${error.message}")
                }
            }
        }
    }

    /**
     * Uses the same repository call, the same pendingPassword and the same flags as
     * verifySignUpOtp; only the success message differs.
     */
    fun verifyEmailOtp(email: String, token: String) {
        if (email.isBlank() || token.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Verification code cannot be empty") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.verifyEmailOtp(email, token, pendingPassword)
            result.onSuccess {
                _uiState.update { 
                    it.copy(
                        isPerformingAuth = false, 
                        isEmailVerificationPending = false,
                        isSignUpOtpVerified = true,
                        infoMessage = "Email verified successfully"
                    ) 
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isPerformingAuth = false, infoMessage = "Verification failed: ${error.message}")
                }
            }
        }
    }

    /**
     * Checks a password-recovery code. Unlike the sign-up verifiers, it sends no password.
     */
    fun verifyRecoveryOtp(email: String, token: String) {
        if (email.isBlank() || token.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Verification code cannot be empty") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.verifyRecoveryOtp(email, token)
            result.onSuccess {
                _uiState.update {
                    // currentUser is read from the repository at this moment, so the recovered
                    // user lands in the same update as the message rather than waiting for the
                    // init collector.
                    it.copy(isPerformingAuth = false, infoMessage = "Identity verified. You can now set a new password.", currentUser = authRepository.currentUser.value) 
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isPerformingAuth = false, infoMessage = "Verification failed: ${error.message}")
                }
            }
        }
    }

    /**
     * Anything under six characters is rejected locally: "abcde" (5) gets a message and no request
     * is sent.
     */
    fun updateUserPassword(newPass: String) {
        if (newPass.length < 6) {
            _uiState.update { it.copy(infoMessage = "Password must be at least 6 characters") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.updateUserPassword(newPass)
            result.onSuccess {
                // Now that user has a real password, we sync profile and finish sign up
                syncRepository.triggerSync(true)
                _uiState.update { 
                    it.copy(
                        isPerformingAuth = false, 
                        isSignUpOtpVerified = true,
                        infoMessage = "Account created successfully!"
                    ) 
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isPerformingAuth = false, infoMessage = "Failed to update password: ${error.message}")
                }
            }
        }
    }

    /**
     * Finishes sign-up by signing in with the current user's email and the given password; it does
     * not call updateUserPassword. It uses the same six-character minimum.
     */
    fun completeSignUpWithPassword(password: String) {
        if (password.length < 6) {
            _uiState.update { it.copy(infoMessage = "Password must be at least 6 characters") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            // A missing user or email becomes "", which is sent to signInWithEmail as is.
            val emailAddress = authRepository.currentUser.value?.email.orEmpty()
            authRepository.signInWithEmail(emailAddress, password)
                .onSuccess {
                    syncRepository.triggerSync(true)
                    _uiState.update { 
                        it.copy(
                            isPerformingAuth = false, 
                            isSignUpOtpVerified = true,
                            infoMessage = "Account created successfully!"
                        ) 
                    }
                }.onFailure { error ->
                    _uiState.update {
                        it.copy(isPerformingAuth = false, infoMessage = "Failed to set password: ${error.message}")
                    }
                }
        }
    }

    /**
     * A blank email gets a prompt message and no request. Otherwise the outcome message replaces
     * any earlier one.
     */
    fun sendPasswordResetEmail(email: String) {
        if (email.isBlank()) {
            _uiState.update { it.copy(infoMessage = "Please enter your email address") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.sendPasswordResetEmail(email)
            result.onSuccess {
                _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Password reset link sent to your email inbox.") }
            }.onFailure { error ->
                _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Failed to send reset email: ${error.message}") }
            }
        }
    }

    fun resendVerificationEmail(email: String) {
        // A blank email returns silently, with no message and no busy flag.
        if (email.isBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            val result = authRepository.resendVerificationEmail(email)
            result.onSuccess {
                _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Verification email sent!") }
            }.onFailure { error ->
                _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Failed to resend email: ${error.message}") }
            }
        }
    }

    /**
     * Only infoMessage is cleared; every other flag keeps its value.
     */
    fun clearErrorMessage() {
        _uiState.update { it.copy(infoMessage = null) }
    }

    /**
     * Besides the verification fields, this also drops the clearing and deleting flags. Calling it
     * mid-operation clears them before their coroutines finish, and those coroutines then set them
     * false again when they complete.
     */
    fun resetEmailVerificationState() {
        _uiState.update {
            it.copy(
                infoMessage = null,
                pendingVerificationEmail = "",
                isEmailVerificationPending = false,
                isClearingData = false,
                isDeletingAccount = false
            )
        }
    }

    /**
     * Unlike resetEmailVerificationState, this also clears isSignUpOtpVerified and leaves the
     * clearing and deleting flags alone.
     */
    fun resetSignUpState() {
        _uiState.update { 
            it.copy(
                isSignUpOtpVerified = false, 
                isEmailVerificationPending = false, 
                infoMessage = null,
                pendingVerificationEmail = ""
            ) 
        }
    }

    /**
     * The success message is set once signOut returns; its outcome is not read.
     */
    fun signOut() {
        viewModelScope.launch {
            _uiState.update { it.copy(isPerformingAuth = true) }
            authRepository.signOut()
            _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Signed out successfully") }
        }
    }

    /**
     * This is called directly, not in a coroutine. The new value reaches uiState through the
     * isSyncEnabled collector in init.
     */
    fun setSyncEnabled(enabled: Boolean) {
        syncRepository.setSyncEnabled(enabled)
    }

    /**
     * A forced full sync; its return value is not checked before the success message is shown.
     */
    fun triggerSync() {
        viewModelScope.launch {
            // isPerformingAuth is shared with the auth actions, so a sync and a sign-in show the
            // same busy state.
            _uiState.update { it.copy(isPerformingAuth = true) }
            syncRepository.triggerSync(true)
            _uiState.update { it.copy(isPerformingAuth = false, infoMessage = "Sync and Chat Database refreshed successfully!") }
        }
    }

    /**
     * Only success closes the delete dialog. A failure leaves it open with the error text.
     */
    fun clearCloudData() {
        viewModelScope.launch {
            _uiState.update { it.copy(isClearingData = true) }
            syncRepository.clearCloudData()
                .onSuccess {
                    _uiState.update { it.copy(isClearingData = false, showDeleteAccountDialog = false, infoMessage = "Cloud data cleared successfully") }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isClearingData = false, infoMessage = "Failed to clear cloud data: ${error.message}") }
                }
        }
    }

    /**
     * Unlike clearCloudData, both outcomes close the delete dialog, and only the message tells
     * them apart.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            _uiState.update { it.copy(isDeletingAccount = true) }
            authRepository.deleteAccount()
                .onSuccess {
                    _uiState.update { it.copy(isDeletingAccount = false, showDeleteAccountDialog = false, infoMessage = "Account deleted successfully") }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isDeletingAccount = false, showDeleteAccountDialog = false, infoMessage = "Failed to delete account: ${error.message}") }
                }
        }
    }

    /**
     * Only the flag is toggled here; nothing is removed until deleteAccount runs.
     */
    fun showDeleteConfirmation() {
        _uiState.update { it.copy(showDeleteAccountDialog = true) }
    }

    fun hideDeleteConfirmation() {
        _uiState.update { it.copy(showDeleteAccountDialog = false) }
    }

    /**
     * exportRecoveryKey runs on the calling thread. Any exception is shown as a message, and the
     * return inside getOrElse leaves the method without opening the dialog.
     */
    fun showRecoveryKey() {
        val key = runCatching { encryptionManager.exportRecoveryKey() }.getOrElse { error ->
            _uiState.update { it.copy(infoMessage = "Recovery key unavailable: ${error.message}") }
            return
        }
        // The key is kept in state next to the flag. hideRecoveryKeyDialog closes the dialog but
        // leaves exportedRecoveryKey set.
        _uiState.update { it.copy(showRecoveryKeyDialog = true, exportedRecoveryKey = key) }
    }

    fun hideRecoveryKeyDialog() {
        _uiState.update { it.copy(showRecoveryKeyDialog = false) }
    }

    /**
     * Opening the dialog changes no key. importRecoveryKey does the work and closes the dialog on
     * success.
     */
    fun showImportKeyDialog() {
        _uiState.update { it.copy(showImportKeyDialog = true) }
    }

    fun hideImportKeyDialog() {
        _uiState.update { it.copy(showImportKeyDialog = false) }
    }

    /** The account sheet's restore: the recovery key imported, then a sync with it. */
    fun restoreAccount(key: String) = importRecoveryKey(key)

    /**
     * The import runs synchronously and returns a Result. Only success closes the dialog, so a
     * rejected key leaves it open beside the message.
     */
    fun importRecoveryKey(key: String) {
        val result = encryptionManager.importRecoveryKey(key)
        if (result.isSuccess) {
            _uiState.update { it.copy(showImportKeyDialog = false) }
            // Re-sync with the imported key
            viewModelScope.launch {
                // The same forced sync as triggerSync. No loading state or message is shown for
                // this resync.
                syncRepository.triggerSync(true)
            }
        } else {
            // If the failure has no message, the template prints "null".
            _uiState.update { it.copy(infoMessage = "Invalid recovery key: ${result.exceptionOrNull()?.message}") }
        }
    }

}
