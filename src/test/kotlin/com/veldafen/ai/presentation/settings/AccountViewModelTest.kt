/*
 * Runs the account view model against real auth, sync and encryption repositories, a local test
 * service set up by StandInSupabase, and an in-memory database that supplies its DAOs. Each state
 * change is awaited by idling the main looper, where viewModelScope work runs, until uiState
 * matches or 20 s pass. One test takes an account through sign-up, verification, sync, recovery
 * key, sign-out, sign-in and deletion; the others check input rules and failure messages, and that
 * clearing cloud data closes its dialog only when it succeeds.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.settings.AccountUiState
import app.sync.AuthError
import app.sync.SignedIn
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.SupabaseStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class AccountViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built fresh in setUp for each test and closed in close.
     */
    private lateinit var db: ChatDatabase
    private lateinit var auth: AuthRepositoryImpl
    private lateinit var vm: AccountViewModel

    @Before
    fun setUp() {
        // The fake keystore must be installed before EncryptionManagerImpl is built.
        FakeAndroidKeyStore.install()
        // StandInSupabase is configured before its client is created for the auth repository.
        StandInSupabase.configure(context)
        db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
        val encryption = EncryptionManagerImpl(context)
        auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        // Sync is given auth's own client, the same database, auth and encryption, so it works
        // with the session auth holds.
        val sync = SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, notebooks,
            DocumentAttachmentStore(context, DocumentTextExtractor(context)))
        // The view model gets the same auth, sync, encryption, DAOs and notebook repository that
        // the other parts use.
        vm = AccountViewModel(context, auth, sync, encryption, db.chatDao(), db.messageDao(),
            db.savedMessageDao(), db.syncTombstoneDao(), notebooks)
    }

    /**
     * Closes the database after each test.
     */
    @After
    fun close() = db.close()

    /** Runs the main looper (viewModelScope) until the state matches. */
    private fun awaitState(what: String, done: (AccountUiState) -> Boolean): AccountUiState {
        // Each round idles the main looper so queued viewModelScope work runs, then sleeps 20 ms
        // for background work; after 20 s the assertion fails with the last state in its message.
        val end = System.currentTimeMillis() + 20_000
        while (!done(vm.uiState.value)) {
            assertTrue("$what; state: ${vm.uiState.value}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return vm.uiState.value
    }

    /**
     * Waits for an info message with this prefix while no auth call is running, then clears it so
     * the next wait cannot match the old message.
     */
    private fun awaitMessage(prefix: String): AccountUiState =
        awaitState(prefix) { it.infoMessage?.startsWith(prefix) == true && !it.isPerformingAuth }
            .also { vm.clearErrorMessage() }

    @Test
    fun signUpVerifySyncSignOutSignInAndDeleteAccount() {
        // A new address for each test, so sign-up never meets an existing account.
        val email = StandInSupabase.newEmail()
        vm.signUpWithEmail(email, "pw-123456")
        // Sign-up leaves verification pending for that email.
        val pending = awaitMessage("Verification email sent to $email")
        assertTrue(pending.isEmailVerificationPending)
        assertEquals(email, pending.pendingVerificationEmail)

        // lastCode reads the code the service issued to this address.
        vm.verifyEmailOtp(email, SupabaseStandIn.lastCode(email)!!)
        awaitMessage("Email verified successfully")
        val signedIn = awaitState("user published") { it.currentUser?.email == email && it.authState is SignedIn }
        assertFalse(signedIn.isEmailVerificationPending)

        vm.triggerSync()
        awaitMessage("Sync and Chat Database refreshed")
        // showRecoveryKey updates the state at once, so the checks below need no wait.
        vm.showRecoveryKey()
        assertTrue(vm.uiState.value.showRecoveryKeyDialog)
        assertTrue(vm.uiState.value.exportedRecoveryKey!!.isNotBlank())

        vm.signOut()
        awaitMessage("Signed out successfully")
        awaitState("signed out") { it.currentUser == null }

        vm.signInWithEmail(email, "pw-123456")
        awaitMessage("Logged in with Email")
        awaitState("signed in again") { it.currentUser?.email == email }

        // Deleting the account closes its dialog and clears the user, as the checks below show.
        vm.deleteAccount()
        val deleted = awaitState("deleted") { it.infoMessage == "Account deleted successfully" && !it.isDeletingAccount }
        assertFalse(deleted.showDeleteAccountDialog)
        assertNull(awaitState("user gone") { it.currentUser == null }.currentUser)
    }

    @Test
    fun inputRulesAndFailuresReadAsMessages() {
        // A blank email fails at once: the message is set without any wait.
        vm.signInWithEmail(" ", "pw")
        assertEquals("Email and password cannot be empty", vm.uiState.value.infoMessage)
        // Five characters is one short of the six-character minimum, and no auth call is started.
        vm.updateUserPassword("12345")
        assertEquals("Password must be at least 6 characters", vm.uiState.value.infoMessage)
        assertFalse(vm.uiState.value.isPerformingAuth)

        // An address never signed up fails to log in.
        vm.signInWithEmail(StandInSupabase.newEmail(), "pw-123456")
        awaitMessage("Login failed: ")
        // A code that was never issued fails verification.
        vm.verifyRecoveryOtp(StandInSupabase.newEmail(), "000000")
        awaitMessage("Verification failed: ")
        // No Google account or Credential Manager provider answers here: the sign-in's 60 s limit
        // (on the main looper's clock) ends it with a message and an error state.
        vm.signInWithGoogle(context)
        // Moves the main looper's clock past 60 s so the sign-in's limit fires without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        awaitMessage("Google sign-in failed: ")
        assertTrue(vm.uiState.value.authState is AuthError)

        vm.showImportKeyDialog()
        // An unreadable key sets the message and leaves the import dialog open.
        vm.importRecoveryKey("not a key")
        assertTrue(vm.uiState.value.infoMessage!!.startsWith("Invalid recovery key"))
        assertTrue(vm.uiState.value.showImportKeyDialog)
    }

    @Test
    fun clearCloudDataClosesTheConfirmationOnlyOnSuccess() {
        vm.showDeleteConfirmation()
        // With no one signed in, clearing fails and the dialog stays open.
        vm.clearCloudData()
        awaitState("failure") { it.infoMessage?.startsWith("Failed to clear cloud data") == true && !it.isClearingData }
        assertTrue(vm.uiState.value.showDeleteAccountDialog)

        val email = StandInSupabase.newEmail()
        // Signs up directly through the auth repository, so the second clear has an account to act
        // on.
        kotlinx.coroutines.runBlocking { StandInSupabase.signUp(auth, email, "pw-123456") }
        vm.clearCloudData()
        awaitState("success") { it.infoMessage == "Cloud data cleared successfully" && !it.isClearingData }
        assertFalse(vm.uiState.value.showDeleteAccountDialog)
    }
}
