/*
 * Encrypts and decrypts strings with AES-GCM under a 256-bit sync key, and stores that key in
 * SharedPreferences only in wrapped form, encrypted by an AES key held in the Android Keystore.
 * getSyncKey is the hub: it returns the cached key, unwraps the stored one, or generates, wraps
 * and stores a fresh one. encrypt, decrypt and exportRecoveryKey all obtain the key through it.
 * importRecoveryKey and deriveKeyFromPassword overwrite the stored wrapped key and the cache
 * directly. clearKey drops both, so the next use generates a new key.
 */
package com.veldafen.ai.data.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import com.veldafen.ai.domain.security.EncryptedPayload
import security.EncryptionManager

class EncryptionManagerImpl(
    private val context: Context
) : EncryptionManager {

    /**
     * One generator serves both the random sync key bytes and the per-message IVs.
     */
    private val secureRandom = SecureRandom()

    // Android Keystore holding the K_master wrap key
    private val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    // Local SharedPreferences for the wrapped (encrypted) sync key
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // In-memory cache of the unwrapped K_sync
    @Volatile
    private var cachedSyncKey: SecretKey? = null

    init {
        // A failure here is only logged, not thrown; getMasterKey calls ensureMasterKey again, so
        // creating the key is retried on first real use.
        runCatching { ensureMasterKey() }.onFailure { e ->
            Log.e("EncryptionManager", "Failed to initialize master key from AndroidKeyStore", e)
        }
    }

    /**
     * Creates an AES key in AndroidKeyStore if it does not exist.
     */
    @Synchronized
    private fun ensureMasterKey() {
        // The key is created once per alias and then reused by every later instance and app start.
        if (!keyStore.containsAlias(MASTER_KEY_ALIAS)) {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
            // GCM with no padding matches AES_GCM_TRANSFORMATION, which is the transformation used
            // to wrap and unwrap the sync key.
            val parameterSpec = KeyGenParameterSpec.Builder(
                MASTER_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()
            keyGenerator.init(parameterSpec)
            keyGenerator.generateKey()
        }
    }

    /**
     * Retrieves the AES master key (K_master) from AndroidKeyStore.
     */
    @Synchronized
    private fun getMasterKey(): SecretKey {
        ensureMasterKey()
        return keyStore.getEntry(MASTER_KEY_ALIAS, null).let {
            (it as KeyStore.SecretKeyEntry).secretKey
        }
    }

    /**
     * Retrieves or creates the sync key (K_sync).
     * If a wrapped key is saved, it uses K_master to decrypt it.
     * If none exists, it generates a random 256-bit (32-byte) sync key,
     * wraps it with K_master, and saves the wrapped key to local storage.
     */
    @Synchronized
    private fun getSyncKey(): SecretKey {
        // 1. Return cached key if present
        cachedSyncKey?.let { return it }

        val wrappedKeyB64 = prefs.getString(KEY_WRAPPED_SYNC_KEY, null)
        val ivB64 = prefs.getString(KEY_WRAP_IV, null)

        // Both values must be present; if only one exists, this branch is skipped and a fresh key
        // is generated, overwriting it.
        if (wrappedKeyB64 != null && ivB64 != null) {
            // Unwrap existing K_sync
            try {
                val iv = Base64.decode(ivB64, Base64.NO_WRAP)
                val wrappedKey = Base64.decode(wrappedKeyB64, Base64.NO_WRAP)

                val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
                val spec = GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
                // Decryption must use the IV saved when the key was wrapped; if the master key or
                // the stored bytes no longer match, doFinal throws.
                cipher.init(Cipher.DECRYPT_MODE, getMasterKey(), spec)

                val rawSyncKey = cipher.doFinal(wrappedKey)
                val syncKey = SecretKeySpec(rawSyncKey, "AES")
                cachedSyncKey = syncKey
                return syncKey
            } catch (e: Exception) {
                Log.e("EncryptionManager", "Failed to unwrap existing sync key", e)
                // Rethrowing instead of falling through means an unreadable stored key never gets
                // silently replaced by a new random one.
                throw e
            }
        }

        // 2. Generate fresh K_sync
        val rawKey = ByteArray(SYNC_KEY_BYTES).also { secureRandom.nextBytes(it) }
        val syncKey = SecretKeySpec(rawKey, "AES")

        // 3. Wrap K_sync using K_master and save to SharedPreferences
        try {
            val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
            // No IV is passed, so the Keystore provider chooses one; it is read back so it can be
            // stored beside the wrapped key.
            cipher.init(Cipher.ENCRYPT_MODE, getMasterKey())
            val iv = cipher.iv
            val wrappedKey = cipher.doFinal(rawKey)

            // apply() persists asynchronously, but the cache set below lets this process use the
            // key at once.
            prefs.edit()
                .putString(KEY_WRAPPED_SYNC_KEY, Base64.encodeToString(wrappedKey, Base64.NO_WRAP))
                .putString(KEY_WRAP_IV, Base64.encodeToString(iv, Base64.NO_WRAP))
                .apply()
        } catch (e: Exception) {
            Log.e("EncryptionManager", "Failed to wrap sync key with AndroidKeyStore", e)
            throw e
        }

        // The cache is filled only after wrapping succeeded, so a failed wrap leaves nothing
        // cached.
        cachedSyncKey = syncKey
        return syncKey
    }

    @Synchronized
    override fun clearKey() {
        // After this, hasKey returns false and the next getSyncKey creates a new random key.
        // Payloads encrypted earlier stay unreadable unless the old key is imported again.
        cachedSyncKey = null
        prefs.edit()
            .remove(KEY_WRAPPED_SYNC_KEY)
            .remove(KEY_WRAP_IV)
            .apply()
    }

    override fun hasKey(): Boolean {
        // Only presence is checked; it does not prove that the stored key still unwraps.
        return prefs.contains(KEY_WRAPPED_SYNC_KEY) && prefs.contains(KEY_WRAP_IV)
    }

    override fun encrypt(plaintext: String, aad: String?): Result<EncryptedPayload> {
        return runCatching {
            val syncKey = getSyncKey()
            // Every call draws a fresh 12-byte IV, so no IV is reused under the same sync key.
            val iv = ByteArray(GCM_IV_LENGTH_BYTES).also { secureRandom.nextBytes(it) }

            val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
            val spec = GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
            cipher.init(Cipher.ENCRYPT_MODE, syncKey, spec)

            // Blank AAD counts as none; for example, aad = " " gives a version 1 payload with
            // nothing bound.
            if (!aad.isNullOrBlank()) {
                cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
            }

            val ciphertextBytes = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))

            // Support version 2 if AAD was provided, otherwise fall back to version 1
            val version = if (aad.isNullOrBlank()) 1 else 2

            // The version records whether AAD was bound: 1 means none, 2 means AAD. data holds the
            // ciphertext followed by the 16-byte GCM tag, both Base64 without line breaks.
            EncryptedPayload(
                v = version,
                iv = Base64.encodeToString(iv, Base64.NO_WRAP),
                data = Base64.encodeToString(ciphertextBytes, Base64.NO_WRAP)
            )
        }
    }

    override fun decrypt(payload: EncryptedPayload, aad: String?): Result<String> {
        // The version is read before runCatching, so it decides whether AAD is fed during
        // decryption.
        val version = payload.v
        return runCatching {
            val syncKey = getSyncKey()
            val iv = Base64.decode(payload.iv, Base64.NO_WRAP)
            val ciphertext = Base64.decode(payload.data, Base64.NO_WRAP)

            val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
            val spec = GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
            cipher.init(Cipher.DECRYPT_MODE, syncKey, spec)

            // In version 2 or later, if an aad is provided, bind it
            if (version >= 2 && !aad.isNullOrBlank()) {
                // AAD is fed only for version 2 or later with non-blank aad. A version 2 payload
                // decrypted with null aad fails the tag check, and a version 1 payload ignores any
                // aad.
                cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
            }

            // doFinal verifies the tag; a wrong key, IV, AAD or altered data throws, which
            // runCatching turns into Result.failure.
            val plaintextBytes = cipher.doFinal(ciphertext)
            plaintextBytes.toString(Charsets.UTF_8)
        }
    }

    /**
     * Goes through getSyncKey, so a key is generated and stored if none exists yet.
     */
    fun getOrCreateKey(): String {
        // Return the Base64 representation of the current K_sync
        return exportRecoveryKey()
    }

    /**
     * Exports the active K_sync as a URL-safe Base64 string.
     */
    override fun exportRecoveryKey(): String {
        val syncKey = getSyncKey()
        // 32 key bytes become 44 URL-safe characters, including one trailing '=' padding
        // character.
        return Base64.encodeToString(syncKey.encoded, Base64.URL_SAFE or Base64.NO_WRAP)
    }

    /**
     * Imports a URL-safe Base64 encoded K_sync representation.
     */
    @Synchronized
    override fun importRecoveryKey(recoveryKey: String): Result<Unit> {
        return runCatching {
            // The flags match exportRecoveryKey; malformed Base64 throws, which surfaces as
            // Result.failure.
            val rawKeyBytes = Base64.decode(recoveryKey.trim(), Base64.URL_SAFE or Base64.NO_WRAP)
            // Only exactly 32 decoded bytes are accepted; for example, a 16-byte key is rejected.
            if (rawKeyBytes.size != SYNC_KEY_BYTES) {
                throw IllegalArgumentException("Invalid recovery key length: expected 256-bit key")
            }

            // Wrap imported key with K_master and persist to secure preferences
            val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, getMasterKey())
            val iv = cipher.iv
            val wrappedKey = cipher.doFinal(rawKeyBytes)

            prefs.edit()
                .putString(KEY_WRAPPED_SYNC_KEY, Base64.encodeToString(wrappedKey, Base64.NO_WRAP))
                .putString(KEY_WRAP_IV, Base64.encodeToString(iv, Base64.NO_WRAP))
                .apply()

            // The imported key replaces any previously cached key immediately.
            cachedSyncKey = SecretKeySpec(rawKeyBytes, "AES")
        }
    }

    /**
     * Persists the password-derived K_sync, wrapping it with K_master.
     */
    @Synchronized
    override fun deriveKeyFromPassword(password: String, userId: String) {
        // A blank password or userId skips derivation and keeps the existing key, or creates a
        // random one if none exists.
        if (password.isBlank() || userId.isBlank()) {
            // Fallback to random K_sync
            getSyncKey()
            return
        }

        try {
            // 1. Salt composition using userId
            val saltBytes = "localai_salt_$userId".toByteArray(Charsets.UTF_8)
            // PBKDF2 with 10000 iterations and a 256-bit output yields 32 bytes, the same size as
            // a random sync key. Because the salt depends only on userId, the same password and
            // userId give the same key on any device.
            val pbeKeySpec = PBEKeySpec(password.toCharArray(), saltBytes, 10000, 256)
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            val derivedRaw = factory.generateSecret(pbeKeySpec).encoded

            // 2. Wrap derivedRaw with K_master
            val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, getMasterKey())
            val iv = cipher.iv
            val wrappedKey = cipher.doFinal(derivedRaw)

            // 3. Store to secure prefs
            prefs.edit()
                .putString(KEY_WRAPPED_SYNC_KEY, Base64.encodeToString(wrappedKey, Base64.NO_WRAP))
                .putString(KEY_WRAP_IV, Base64.encodeToString(iv, Base64.NO_WRAP))
                .apply()

            // Like importRecoveryKey, this overwrites both the stored wrapped key and the cache.
            cachedSyncKey = SecretKeySpec(derivedRaw, "AES")
        } catch (e: Exception) {
            Log.e("EncryptionManager", "Failed to derive sync key from password", e)
            throw e
        }
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val MASTER_KEY_ALIAS = "localai_master_key_v1"
        private const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * A 12-byte IV and a 128-bit tag are used for message encryption; the IVs for wrapping
         * come from the Keystore cipher instead.
         */
        private const val GCM_IV_LENGTH_BYTES = 12
        private const val GCM_TAG_LENGTH_BITS = 128
        private const val SYNC_KEY_BYTES = 32

        /**
         * The wrapped key and its IV live under these two preference keys, and hasKey and clearKey
         * treat them as a pair.
         */
        private const val PREFS_NAME = "localai_secure_sync_prefs"
        private const val KEY_WRAPPED_SYNC_KEY = "wrapped_sync_key"
        private const val KEY_WRAP_IV = "wrap_iv"
    }
}
