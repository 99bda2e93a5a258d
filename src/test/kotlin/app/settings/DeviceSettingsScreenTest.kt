package app.settings

import android.content.Context
import com.veldafen.ai.testing.StandInBilling
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.local.DeviceSettingsRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel
import com.veldafen.ai.presentation.settings.awaitMain
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J29: the device settings screen saves its edits through the view model; PRO options stay locked for the unpaid tier. */
@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class, qualifiers = "h3000dp")
class DeviceSettingsScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun aToggleIsSavedAndAProOptionAsksForTheUpgrade() {
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        val billing = StandInBilling.repository(context, AuthRepositoryImpl(context, StandInSupabase.client(), EncryptionManagerImpl(context)))
        val repo = DeviceSettingsRepositoryImpl(db.deviceSettingsDao())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DeviceSettingsScreen({}, DeviceSettingsViewModel(repo, billing)) }

        click(activity, "Memory mapping")
        awaitMain("saved") { runBlocking { repo.get() }?.useMmap == true }

        // Flash attention on needs PRO: the unpaid tier gets the upgrade dialog and the setting stays.
        click(activity, "On")
        assertTrue(shown(activity).contains("This option needs the Pro plan."))
        assertEquals(DeviceSettingsEntity().flashAttnType, runBlocking { repo.get() }!!.flashAttnType)
    }
}
