/*
 * Checks the encryption manager's key life cycle, with a fake Android keystore installed before
 * each test. The tests expect payload version 2 from the default key with a bound id, and version
 * 1 from a password-derived key with no id. Decryption must match both the key and the bound id.
 * Recovery keys are exported and imported as URL-safe Base64, and a stored key must survive into a
 * new instance. An import that is refused, or a stored key that fails to unwrap, must leave the
 * existing key in place.
 */
package com.veldafen.ai.data.security

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import keystore.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class EncryptionManagerImplTest {

    private lateinit var manager: EncryptionManagerImpl

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        manager = EncryptionManagerImpl(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun encryptedTextDecryptsAgainAfterTheRecoveryKeyIsReimported() {
        val payload = manager.encrypt("Bonjour", "chat:1").getOrThrow()
        assertEquals(2, payload.v)
        assertTrue(manager.hasKey())
        // Exporting before clearKey keeps a copy of the key for the reimport below.
        val recoveryKey = manager.exportRecoveryKey()

        manager.clearKey()
        manager.importRecoveryKey(recoveryKey).getOrThrow()

        // A fresh instance unwraps the stored key through the keystore master key.
        val reopened = EncryptionManagerImpl(ApplicationProvider.getApplicationContext())
        assertEquals("Bonjour", reopened.decrypt(payload, "chat:1").getOrThrow())
    }

    @Test
    fun decryptFailsUnderAnotherKeyOrAnotherBoundId() {
        val payload = manager.encrypt("secret", "msg:7").getOrThrow()
        // Same key but a different bound id makes decryption fail, so the id takes part in
        // decryption.
        assertTrue(manager.decrypt(payload, "msg:8").isFailure)

        val otherKey = Base64.encodeToString(ByteArray(32) { 1 }, Base64.URL_SAFE or Base64.NO_WRAP)
        // A different 32-byte key imports without error but cannot open the old payload.
        manager.importRecoveryKey(otherKey).getOrThrow()
        assertTrue(manager.decrypt(payload, "msg:7").isFailure)
    }

    @Test
    fun passwordDerivedKeyIsTheSameForTheSameUserAndPassword() {
        manager.deriveKeyFromPassword("pw-1", "user-1")
        val payload = manager.encrypt("note", null).getOrThrow()
        // Payloads made under the derived key with no bound id come out as version 1.
        assertEquals(1, payload.v)

        manager.clearKey()
        manager.deriveKeyFromPassword("pw-1", "user-1")
        assertEquals("note", manager.decrypt(payload, null).getOrThrow())

        // The same password for another user gives a different key, so the user id enters the
        // derivation.
        manager.deriveKeyFromPassword("pw-1", "user-2")
        assertTrue(manager.decrypt(payload, null).isFailure)
    }

    @Test
    fun recoveryKeyOfWrongLengthIsRejectedAndTheOldKeyKept() {
        val payload = manager.encrypt("kept", null).getOrThrow()
        // A 16-byte key is refused, and the current key still decrypts the earlier payload.
        val short = Base64.encodeToString(ByteArray(16), Base64.URL_SAFE or Base64.NO_WRAP)
        assertTrue(manager.importRecoveryKey(short).isFailure)
        assertEquals("kept", manager.decrypt(payload, null).getOrThrow())
    }

    @Test
    fun aStoredKeyThatFailsToUnwrapIsKeptNotReplaced() {
        val payload = manager.encrypt("kept", null).getOrThrow()
        val context: Context = ApplicationProvider.getApplicationContext()
        val prefs = context.getSharedPreferences("localai_secure_sync_prefs", Context.MODE_PRIVATE)
        val iv = prefs.getString("wrap_iv", null)
        // Replacing the stored wrap IV makes unwrapping fail in a new instance, and encrypt then
        // fails instead of creating a replacement key. Putting the IV back restores access to the
        // original key.
        prefs.edit().putString("wrap_iv", Base64.encodeToString(ByteArray(12), Base64.NO_WRAP)).commit()
        assertTrue(EncryptionManagerImpl(context).encrypt("new", null).isFailure)
        prefs.edit().putString("wrap_iv", iv).commit()
        assertEquals("kept", EncryptionManagerImpl(context).decrypt(payload, null).getOrThrow())
    }
}
