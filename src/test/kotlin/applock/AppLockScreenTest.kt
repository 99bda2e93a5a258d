/*
 * Drives the unlock screen shown over a locked AppLockManager. The manager is wired to an
 * in-memory Room database, to Supabase auth configured through StandInSupabase, and to a fake
 * keystore. The test sets a PIN and a duress PIN, locks the app by foregrounding it, and types
 * PINs on the on-screen keypad. A wrong PIN leaves the lock on and the right one opens it. The
 * duress PIN also opens it, but removes the PIN, turns app lock off and empties the chats.
 */
package applock

import android.content.Context
import android.os.Looper
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.settings.showScreen
import app.settings.tap
import app.settings.texts
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatHistoryRepositoryImpl
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.presentation.settings.awaitMain
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** J32: the unlock screen over a locked app refuses a wrong PIN, opens for the right one, and the panic PIN resets the lock and wipes. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class AppLockScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Each test instance gets its own database, built when JUnit creates the instance and closed
     * after the test by close.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun wrongPinIsRefusedRightPinUnlocksPanicPinResets() {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), EncryptionManagerImpl(context))
        val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        val lock = AppLockManager(
            context, db, db.chatDao(), db.messageDao(), db.savedMessageDao(), db.syncTombstoneDao(),
            db.generatedImageDao(), db.pluginDao(), notebooks, auth, auth.supabase,
        )
        // Both PINs exist before onAppForegrounded. The first text check only passes if that call
        // has set isLocked.
        lock.setPin("1234")
        lock.setDuressPin("9999")
        lock.onAppForegrounded()
        // The unlock screen sits inside AnimatedVisibility keyed on isLocked, so after an unlock
        // it fades out over 200 ms. The screen's removal is therefore polled with awaitMain rather
        // than asserted at once.
        val activity = showScreen {
            val locked by lock.isLocked.collectAsState()
            AnimatedVisibility(locked, enter = fadeIn(tween(200)), exit = fadeOut(tween(200))) {
                AppLockUi.AppLockScreen(lock, Modifier.fillMaxSize())
            }
        }
        // Taps each digit by its label, then advances the main looper 100 ms before tapping Done.
        fun enter(pin: String) {
            pin.forEach { activity.tap(it.toString()) }
            // The Done key shows once four digits are in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.tap("Done")
        }
        assertTrue(activity.texts().contains("Enter your PIN"))

        enter("4321")
        awaitMain("refused") { "Wrong PIN" in activity.texts() }
        assertTrue(lock.isLocked.value)

        enter("1234")
        // isLocked is already false right after Done, while the screen itself only leaves after
        // the fade-out.
        assertFalse(lock.isLocked.value)
        awaitMain("screen gone") { "Enter your PIN" !in activity.texts() }

        // The panic PIN opens the app too, but turns the lock off and wipes the chats.
        val chats = ChatHistoryRepositoryImpl(db)
        // A chat is created after the first unlock so the wipe has a row to remove. lock() then
        // brings the screen back without another foreground call.
        runBlocking { chats.createChat("c1", "Private", now = 1, pluginId = null) }
        lock.lock()
        awaitMain("locked again") { "Enter your PIN" in activity.texts() }
        enter("9999")
        assertFalse(lock.isLocked.value)
        assertFalse(lock.hasPin())
        assertFalse(lock.isAppLockEnabled.value)
        // The wipe may finish after Done returns, so the chat list is polled until it reads empty.
        awaitMain("wiped") { runBlocking { chats.getAllChats().first() }.isEmpty() }
    }
}
