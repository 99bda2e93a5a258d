package app.settings

import app.sync.AuthState
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.SyncStatus

/**
 * Immutable snapshot for the account settings screen. As a data class, updates go through copy,
 * and every field must be supplied.
 */
data class AccountUiState(
    val authState: AuthState,
    val currentUser: AuthUser?,
    val isSyncEnabled: Boolean,
    val syncStatus: SyncStatus,
    val lastSyncTimestamp: Long?,
    val isPerformingAuth: Boolean,
    val authErrorMessage: String?,
    val infoMessage: String?,
    val isEmailVerificationPending: Boolean,
    val isPasswordResetPending: Boolean,
    val isPasswordResetOtpVerified: Boolean,
    val isSignUpOtpVerified: Boolean,
    val pendingVerificationEmail: String,
    val exportedRecoveryKey: String?,
    val showRecoveryKeyDialog: Boolean,
    val showImportKeyDialog: Boolean,
    val showDeleteAccountDialog: Boolean
)
