/*
 * Shared helpers for the settings view model tests. awaitMain drives Robolectric's paused main
 * looper, where viewModelScope work runs, until a condition holds or the deadline passes.
 * dataControlsViewModel assembles DataControlsViewModel over a caller's database in a fixed order:
 * key store, Supabase setting, encryption, auth, notebooks, sync, and then the view model with its
 * DAOs and model repositories.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import android.os.Looper
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (viewModelScope) until [done] holds. */
internal fun awaitMain(what: String, done: () -> Boolean) {
    // The deadline is 20 seconds from now. Past it, the assert fails with what as its message.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        assertTrue(what, System.currentTimeMillis() < end)
        // idleFor moves the looper clock ahead by 50 ms and runs any task due within that time, so
        // delayed work such as debounced writes fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // A short real sleep gives work on background threads time to finish and post its results
        // to the looper.
        Thread.sleep(20)
    }
}

/** The data controls view model over [db] as the app's graph builds it, signed out against the Supabase stand-in. */
internal fun dataControlsViewModel(context: Context, db: ChatDatabase): DataControlsViewModel {
    // Both must run before EncryptionManagerImpl and AuthRepositoryImpl are built, since those
    // read the key store and the Supabase setting.
    FakeAndroidKeyStore.install()
    StandInSupabase.configure(context)
    val encryption = EncryptionManagerImpl(context)
    val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
    val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
    val sync = SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, notebooks,
        DocumentAttachmentStore(context, DocumentTextExtractor(context)))
    // Every DAO comes from the caller's db, so rows the test inserts are the same rows the view
    // model counts, deletes and exports.
    return DataControlsViewModel(context, db, db.chatDao(), db.messageDao(), db.savedMessageDao(),
        db.generatedImageDao(), notebooks, db.syncTombstoneDao(),
        AIModelRepositoryImpl(context, OkHttpClient(), CloudSettingsRepositoryImpl(context)),
        DiffusionModelRepository(context), auth, auth.supabase, sync)
}
