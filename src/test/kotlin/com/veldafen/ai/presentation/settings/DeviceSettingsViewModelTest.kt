/*
 * Checks that DeviceSettingsViewModel holds back edits and then stores them once, in a single row
 * that carries both changes. It also checks that billing reports the FREE tier when no purchase
 * exists. The view model writes through the Room-backed DeviceSettingsRepositoryImpl, and the test
 * reads that same repository to see when the write lands. Billing is built over
 * AuthRepositoryImpl, which needs the key store installed and the Supabase setting configured
 * first.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import com.veldafen.ai.testing.StandInBilling
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.DeviceSettingsRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.domain.model.SubscriptionTier
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class DeviceSettingsViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun editsArePersistedOnceAfterTheDebounceAndTheUnpaidTierIsFree() {
        // EncryptionManagerImpl is built two lines down and needs this key store already in place.
        FakeAndroidKeyStore.install()
        // Saves the URL and key that AuthRepositoryImpl reads, so the setting must exist before
        // the client and repository are made.
        StandInSupabase.configure(context)
        val billing = StandInBilling.repository(context, AuthRepositoryImpl(context, StandInSupabase.client(), EncryptionManagerImpl(context)))
        val repo = DeviceSettingsRepositoryImpl(db.deviceSettingsDao())
        val vm = DeviceSettingsViewModel(repo, billing)

        vm.update { it.copy(contextSize = 8192) }
        vm.update { it.copy(cpuThreads = 4) }
        // The save is scheduled on the main looper, which has not run yet, so nothing is stored
        // right after the edits.
        assertEquals(null, runBlocking { repo.get() })
        // awaitMain advances the looper clock until the delayed write fires.
        awaitMain("written") { runBlocking { repo.get() } != null }
        val saved = runBlocking { repo.get() }!!
        // The second edit applies to the state left by the first, so the single saved row holds
        // both values.
        assertEquals(8192 to 4, saved.contextSize to saved.cpuThreads)

        // The screen locks the PRO options (flash attention on, quantised KV cache) for this tier.
        assertEquals(SubscriptionTier.FREE, vm.currentTier.value)
    }
}
