package app.settings

import app.sync.AuthState
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.SyncStatus

/**
 * Immutable snapshot for the account settings screen. As a data class, updates go through copy;
 * AccountViewModel starts from the defaults.
 */
data class AccountUiState(
    val authState: AuthState? = AuthState.NoValue,
    val currentUser: AuthUser? = null,
    val isSyncEnabled: Boolean = false,
    val syncStatus: SyncStatus = SyncStatus.NotSignedIn,
    val lastSyncTimestamp: Long? = null,
    val isPerformingAuth: Boolean = false,
    val authErrorMessage: String? = null,
    val infoMessage: String? = null,
    val isEmailVerificationPending: Boolean = false,
    val isPasswordResetPending: Boolean = false,
    val isPasswordResetOtpVerified: Boolean = false,
    val isSignUpOtpVerified: Boolean = false,
    val pendingVerificationEmail: String = "",
    val exportedRecoveryKey: String? = null,
    val showRecoveryKeyDialog: Boolean = false,
    val showImportKeyDialog: Boolean = false,
    val showDeleteAccountDialog: Boolean = false,
    val isClearingData: Boolean = false,
    val isDeletingAccount: Boolean = false,
    val passwordResetDone: Boolean = false
) {
    /** The key the account sheet shows: the one showRecoveryKey exported. */
    val recoveryKey: String? get() = exportedRecoveryKey
}
