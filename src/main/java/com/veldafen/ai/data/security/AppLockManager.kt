/*
 * Keeps the app behind a PIN lock, with an optional biometric flag and an optional duress PIN,
 * using one private SharedPreferences file. Each setting is also mirrored in a StateFlow that
 * observers can collect, and every setter commits to prefs before it updates its flow. verifyPin
 * checks the main PIN first and the duress PIN second. A duress match clears every stored key and
 * starts a background wipe through DecoyManager. onAppBackgrounded and onAppForegrounded must be
 * called in pairs from the app's lifecycle so the auto-lock timeout can be measured.
 */
package com.veldafen.ai.data.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import app.sync.AuthRepository
import com.veldafen.ai.data.local.ChatDao
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.GeneratedImageDao
import com.veldafen.ai.data.local.MessageDao
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.data.local.PluginDao
import com.veldafen.ai.data.local.SavedMessageDao
import com.veldafen.ai.data.local.SyncTombstoneDao
import io.github.jan.supabase.SupabaseClient
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import lock.PinResult

/**
 * Most constructor dependencies are used here only to build a DecoyManager in executeDuressWipe.
 * Context is used to open prefs, and authRepository supplies the current user.
 */
class AppLockManager(
    private val context: Context,
    private val database: ChatDatabase,
    private val chatDao: ChatDao,
    private val messageDao: com.veldafen.ai.data.local.MessageDao,
    private val savedMessageDao: com.veldafen.ai.data.local.SavedMessageDao,
    private val syncTombstoneDao: com.veldafen.ai.data.local.SyncTombstoneDao,
    private val generatedImageDao: com.veldafen.ai.data.local.GeneratedImageDao,
    private val pluginDao: com.veldafen.ai.data.local.PluginDao,
    private val notebookRepository: com.veldafen.ai.data.local.NotebookRepository,
    private val authRepository: AuthRepository,
    private val supabase: SupabaseClient,
) {

    /**
     * Every key in the companion lives in this one file, which is why disableAppLock and the
     * duress path can reset everything through a single editor.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("app_security_prefs", Context.MODE_PRIVATE)
    /**
     * Work launched here runs on the IO dispatcher, off the caller's thread, and is not bound to
     * any UI lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        private const val TAG = "AppLockManager"
        private const val KEY_APP_LOCK_ENABLED = "app_lock_enabled"
        private const val KEY_PIN_HASH = "pin_hash"
        private const val KEY_PIN_SALT = "pin_salt"
        private const val KEY_DURESS_PIN_HASH = "duress_pin_hash"
        private const val KEY_DURESS_PIN_SALT = "duress_pin_salt"
        private const val KEY_BIOMETRIC_ENABLED = "biometric_enabled"
        private const val KEY_AUTO_LOCK_TIMEOUT = "auto_lock_timeout_seconds"

        // Both hashPin and verifyInputAgainstHash use these values. If either changes, previously
        // stored hashes derive different bytes and every PIN check returns INVALID. KEY_LENGTH is
        // in bits, so each stored hash is 32 bytes.
        private const val ITERATIONS = 10_000
        private const val KEY_LENGTH = 256
    }

    private val _isAppLockEnabled = MutableStateFlow(prefs.getBoolean(KEY_APP_LOCK_ENABLED, false))
    val isAppLockEnabled: StateFlow<Boolean> = _isAppLockEnabled.asStateFlow()

    private val _isBiometricEnabled = MutableStateFlow(prefs.getBoolean(KEY_BIOMETRIC_ENABLED, false))
    val isBiometricEnabled: StateFlow<Boolean> = _isBiometricEnabled.asStateFlow()

    /**
     * A duress PIN counts as present only when its hash string is non-empty. The salt is not
     * checked here.
     */
    private val _hasDuressPin = MutableStateFlow(!prefs.getString(KEY_DURESS_PIN_HASH, null).isNullOrEmpty())
    val hasDuressPin: StateFlow<Boolean> = _hasDuressPin.asStateFlow()

    /**
     * The default of 0 means the app locks on every return to the foreground.
     */
    private val _autoLockTimeoutSeconds = MutableStateFlow(prefs.getInt(KEY_AUTO_LOCK_TIMEOUT, 0))
    val autoLockTimeoutSeconds: StateFlow<Int> = _autoLockTimeoutSeconds.asStateFlow()

    // Start locked only when the lock is enabled and a PIN is stored
    private val _isLocked = MutableStateFlow(_isAppLockEnabled.value && !prefs.getString(KEY_PIN_HASH, null).isNullOrEmpty())
    val isLocked: StateFlow<Boolean> = _isLocked.asStateFlow()

    /**
     * This value is held in memory only. It stays 0 until onAppBackgrounded runs, and while it is
     * 0 the timeout branch in onAppForegrounded never locks.
     */
    private var lastBackgroundTimeMs: Long = 0L

    // PBKDF2 with a random 16-byte salt; returns (hash, salt) as Base64
    private fun hashPin(pin: String): Pair<String, String> {
        val random = SecureRandom()
        val salt = ByteArray(16)
        random.nextBytes(salt)
        
        val spec = PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, KEY_LENGTH)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val hash = factory.generateSecret(spec).encoded
        
        val saltB64 = Base64.encodeToString(salt, Base64.NO_WRAP)
        val hashB64 = Base64.encodeToString(hash, Base64.NO_WRAP)
        return Pair(hashB64, saltB64)
    }

    /**
     * Re-derives the hash from the input using the stored salt, then compares with
     * MessageDigest.isEqual. Malformed Base64 or a crypto failure is logged and reported as a
     * mismatch rather than thrown.
     */
    private fun verifyInputAgainstHash(input: String, expectedHashB64: String, saltB64: String): Boolean {
        try {
            val salt = Base64.decode(saltB64, Base64.NO_WRAP)
            val expectedHash = Base64.decode(expectedHashB64, Base64.NO_WRAP)

            val spec = PBEKeySpec(input.toCharArray(), salt, ITERATIONS, KEY_LENGTH)
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            val inputHash = factory.generateSecret(spec).encoded

            return MessageDigest.isEqual(expectedHash, inputHash)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to verify PIN hash", e)
            return false
        }
    }

    /**
     * Each call draws a fresh salt, so setting the same PIN twice stores different hashes. The
     * lock is enabled but isLocked is not set, so the app stays open until lock() or
     * onAppForegrounded locks it.
     */
    fun setPin(pin: String) {
        val (hash, salt) = hashPin(pin)
        prefs.edit()
            .putString(KEY_PIN_HASH, hash)
            .putString(KEY_PIN_SALT, salt)
            .putBoolean(KEY_APP_LOCK_ENABLED, true)
            .commit()
        _isAppLockEnabled.value = true
    }

    /**
     * A null or empty pin removes any duress PIN. Any other value replaces the stored one.
     */
    fun setDuressPin(pin: String?) {
        if (pin.isNullOrEmpty()) {
            prefs.edit()
                .remove(KEY_DURESS_PIN_HASH)
                .remove(KEY_DURESS_PIN_SALT)
                .commit()
            _hasDuressPin.value = false
        } else {
            val (hash, salt) = hashPin(pin)
            prefs.edit()
                .putString(KEY_DURESS_PIN_HASH, hash)
                .putString(KEY_DURESS_PIN_SALT, salt)
                .commit()
            _hasDuressPin.value = true
        }
    }

    /**
     * This clears the PINs and the biometric flag but leaves the auto-lock timeout stored.
     */
    fun disableAppLock() {
        prefs.edit()
            .putBoolean(KEY_APP_LOCK_ENABLED, false)
            .remove(KEY_PIN_HASH)
            .remove(KEY_PIN_SALT)
            .remove(KEY_DURESS_PIN_HASH)
            .remove(KEY_DURESS_PIN_SALT)
            .putBoolean(KEY_BIOMETRIC_ENABLED, false)
            .commit()
        _isAppLockEnabled.value = false
        _isBiometricEnabled.value = false
        _hasDuressPin.value = false
        _isLocked.value = false
    }

    fun setBiometricEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BIOMETRIC_ENABLED, enabled).commit()
        _isBiometricEnabled.value = enabled
    }

    fun setAutoLockTimeoutSeconds(seconds: Int) {
        prefs.edit().putInt(KEY_AUTO_LOCK_TIMEOUT, seconds).commit()
        _autoLockTimeoutSeconds.value = seconds
    }

    /**
     * The main PIN is tried first, so an input that matches both stored hashes returns SUCCESS. If
     * the main hash or salt is missing, only the duress check runs. A wrong PIN costs two PBKDF2
     * derivations when both PINs are set.
     */
    fun verifyPin(input: String): PinResult {
        val mainHash = prefs.getString(KEY_PIN_HASH, null)
        val mainSalt = prefs.getString(KEY_PIN_SALT, null)

        if (mainHash != null && mainSalt != null) {
            if (verifyInputAgainstHash(input, mainHash, mainSalt)) {
                _isLocked.value = false
                return PinResult.SUCCESS
            }
        }

        val duressHash = prefs.getString(KEY_DURESS_PIN_HASH, null)
        val duressSalt = prefs.getString(KEY_DURESS_PIN_SALT, null)

        if (duressHash != null && duressSalt != null) {
            if (verifyInputAgainstHash(input, duressHash, duressSalt)) {
                // Duress PIN: unlock, reset all lock settings and wipe data in the background
                _isLocked.value = false
                _isAppLockEnabled.value = false
                _isBiometricEnabled.value = false
                _hasDuressPin.value = false
                
                // This removes every key in the file, so afterwards hasPin returns false and
                // onAppForegrounded returns early.
                prefs.edit().clear().commit()
                
                // The wipe is only launched here, so DURESS_RESET is returned before the wipe
                // finishes.
                executeDuressWipe()
                return PinResult.DURESS_RESET
            }
        }

        return PinResult.INVALID
    }

    fun executeDuressWipe() {
        // The user is read before the coroutine starts, so the wipe acts on whoever was signed in
        // at the moment of the call.
        val user = authRepository.currentUser.value
        scope.launch {
            com.veldafen.ai.data.security.DecoyManager(
                context,
                database,
                supabase,
                chatDao,
                messageDao,
                savedMessageDao,
                syncTombstoneDao,
                generatedImageDao,
                pluginDao,
                notebookRepository,
                authRepository
            ).executeWipe(user)
        }
    }

    /**
     * This clears the lock with no PIN check. Any verification must happen before it is called.
     */
    fun unlock() {
        _isLocked.value = false
    }

    fun lock() {
        // When the lock is disabled this does nothing. It does not check that a PIN exists.
        if (_isAppLockEnabled.value) {
            _isLocked.value = true
        }
    }

    fun onAppBackgrounded() {
        lastBackgroundTimeMs = System.currentTimeMillis()
    }

    fun onAppForegrounded() {
        // Without this guard, a missing PIN would lock the user out with nothing to verify
        // against.
        if (!_isAppLockEnabled.value || prefs.getString(KEY_PIN_HASH, null).isNullOrEmpty()) {
            return
        }

        // A timeout of 0 locks immediately on every return to the foreground
        val timeoutSeconds = _autoLockTimeoutSeconds.value
        if (timeoutSeconds == 0) {
            _isLocked.value = true
        } else {
            if (lastBackgroundTimeMs > 0) {
                val elapsedMs = System.currentTimeMillis() - lastBackgroundTimeMs
                // With a 30-second timeout the limit is 30000 ms: returning after 29999 ms stays
                // unlocked, and returning after 30000 ms locks. The Long multiply keeps large
                // timeouts from overflowing Int.
                if (elapsedMs >= timeoutSeconds * 1000L) {
                    _isLocked.value = true
                }
            }
        }
    }

    /**
     * This reads prefs directly rather than a flow, so it reflects a duress clear as soon as that
     * commit returns.
     */
    fun hasPin(): Boolean {
        return !prefs.getString(KEY_PIN_HASH, null).isNullOrEmpty()
    }
}
