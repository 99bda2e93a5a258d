package security

import com.veldafen.ai.domain.security.EncryptedPayload

/**
 * End-to-end encryption of synced content under the user's sync key; implemented by
 * com.veldafen.ai.data.security.EncryptionManagerImpl.
 */
interface EncryptionManager {
    fun clearKey()
    fun hasKey(): Boolean
    fun encrypt(plaintext: String, aad: String?): Result<EncryptedPayload>
    fun decrypt(payload: EncryptedPayload, aad: String?): Result<String>
    fun exportRecoveryKey(): String
    fun importRecoveryKey(recoveryKey: String): Result<Unit>
    fun deriveKeyFromPassword(password: String, userId: String)
}
