package com.veldafen.ai.data.security

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatHistoryRepositoryImpl
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lock.PinResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class AppLockManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
    private lateinit var auth: AuthRepositoryImpl
    private lateinit var notebooks: NotebookRepositoryImpl

    private fun manager() = AppLockManager(
        context, db, db.chatDao(), db.messageDao(), db.savedMessageDao(), db.syncTombstoneDao(),
        db.generatedImageDao(), db.pluginDao(), notebooks, auth, auth.supabase,
    )

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        // The keystore fake is installed and Supabase configured before the auth repository and
        // its encryption manager are built.
        auth = AuthRepositoryImpl(context, StandInSupabase.client(), EncryptionManagerImpl(context))
        notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
    }

    @After
    fun close() = db.close()

    @Test
    fun pinLocksOnReturnAndUnlocksOnlyWithTheRightPin() {
        val lock = manager()
        lock.setPin("1234")
        // With a PIN set and no timeout configured here, returning to the foreground locks at
        // once.
        lock.onAppForegrounded()
        assertTrue(lock.isLocked.value)

        // A wrong PIN returns INVALID and leaves the app locked.
        assertEquals(PinResult.INVALID, lock.verifyPin("4321"))
        assertTrue(lock.isLocked.value)
        assertEquals(PinResult.SUCCESS, lock.verifyPin("1234"))
        assertFalse(lock.isLocked.value)
        // The PIN is kept hashed, and a new instance still knows it.
        assertFalse(context.getSharedPreferences("app_security_prefs", 0).all.values.contains("1234"))
        // A new manager reads the stored hash, so the PIN outlives the instance that set it.
        assertEquals(PinResult.SUCCESS, manager().verifyPin("1234"))
    }

    @Test
    fun autoLockWaitsForTheTimeout() {
        val lock = manager()
        lock.setPin("1234")
        // With a 60 s timeout, going to the background and straight back stays well inside it, so
        // the app stays unlocked.
        lock.setAutoLockTimeoutSeconds(60)
        lock.onAppBackgrounded()
        lock.onAppForegrounded()
        assertFalse(lock.isLocked.value)
    }

    @Test
    fun duressPinWipesLocalDataResetsTheLockAndSignsOut() = runBlocking {
        // A signed-in user plus one chat and one notebook give the duress wipe something to
        // remove.
        StandInSupabase.signUp(auth, StandInSupabase.newEmail(), "pw-123456")
        val chats = ChatHistoryRepositoryImpl(db)
        chats.createChat("c1", "Private", now = 1, pluginId = null)
        notebooks.createNotebook("Diary")
        val lock = manager()
        lock.setPin("1234")
        lock.setDuressPin("9999")

        // The duress PIN yields its own result, not SUCCESS. It unlocks the app, removes the PIN
        // and turns app lock off.
        assertEquals(PinResult.DURESS_RESET, lock.verifyPin("9999"))
        assertFalse(lock.isLocked.value)
        assertFalse(lock.hasPin())
        assertFalse(lock.isAppLockEnabled.value)

        // Sign-out and chat removal are polled every 50 ms for up to 10 s, and notebooks are
        // checked only after both have finished.
        withTimeout(10_000) {
            while (auth.currentUser.value != null || chats.getAllChats().first().isNotEmpty()) delay(50)
        }
        assertTrue(notebooks.getAllNotebooks().isEmpty())
        assertNull(auth.currentUser.value)
    }
}
