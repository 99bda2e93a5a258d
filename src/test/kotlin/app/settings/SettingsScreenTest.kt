/*
 * Robolectric tests of SettingsScreen hosted by a compose rule. Every navigation callback adds a
 * tag to opened and each language change adds to languages, so the tests check which screen each
 * tap asks for without navigating. setUp builds the real repositories and view models over an
 * in-memory Room database and the StandInSupabase and StandInBilling setup. The order is fixed:
 * key store, Supabase and billing first, then encryption, auth, notebooks, sync and the two view
 * models. The rule chain registers ComponentActivity with the package manager before the compose
 * rule launches it.
 */
package app.settings

import android.content.ComponentName
import com.veldafen.ai.testing.StandInBilling
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.testing.StandInSupabase
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
// A tall screen keeps every settings row on it.
@Config(application = android.app.Application::class, qualifiers = "w411dp-h1600dp")
class SettingsScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val compose = createComposeRule()

    // The app's manifest does not declare the activity the compose rule hosts its content in.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // The check is idempotent, so it is safe to run before every test.
                shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }).around(compose)

    private lateinit var db: ChatDatabase
    /**
     * Tags are kept in call order with duplicates, and the row test compares the whole list.
     */
    private val opened = mutableListOf<String>()
    private val languages = mutableListOf<String>()

    @Before
    fun setUp() {
        // Installed before EncryptionManagerImpl and the auth repository built on it are created.
        FakeAndroidKeyStore.install()
        StandInSupabase.configure(context)
        StandInBilling.start(context)
        // Room throws on main-thread queries unless this is allowed, and both the screen and the
        // test run on the main thread here.
        db = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).allowMainThreadQueries().build()
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val notebooks = NotebookRepositoryImpl(context, db.syncTombstoneDao())
        // Sync uses the auth repository's own Supabase client, so both share one session.
        val sync = SyncRepositoryImpl(context, auth.supabase, db, auth, encryption, notebooks,
            DocumentAttachmentStore(context, DocumentTextExtractor(context)))
        val account = AccountViewModel(context, auth, sync, encryption, db.chatDao(), db.messageDao(),
            db.savedMessageDao(), db.syncTombstoneDao(), notebooks)
        val subscription = SubscriptionViewModel(
            SubscriptionRepositoryImpl(LemonSqueezyClientWrapper(context, LemonSqueezyApiClient(OkHttpClient()), auth, null)), auth
        )
        // Each callback only records, so the screen stays in place and every later row can still
        // be clicked.
        compose.setContent {
            SettingsScreen(
                onBack = { opened += "back" },
                onNavigateModels = { opened += "models" },
                onNavigateCloud = { opened += "cloud" },
                onNavigateVoice = { opened += "voice" },
                onNavigatePlugins = { opened += "plugins" },
                onNavigateDevice = { opened += "device" },
                onNavigateAppearance = { opened += "appearance" },
                onNavigateSecurity = { opened += "security" },
                onNavigateDataControls = { opened += "data" },
                onNavigateAccount = { opened += "account" },
                onNavigateSubscription = { opened += "subscription" },
                onNavigateMemory = { opened += "memory" },
                onLanguageChanged = { languages += it },
                accountViewModel = account,
                subscriptionViewModel = subscription,
            )
        }
    }

    @After
    fun close() = db.close()

    @Test
    fun everySectionRowOpensItsScreen() {
        val rows = listOf(
            "Models" to "models", "Memory" to "memory", "Cloud providers" to "cloud", "Voice" to "voice",
            "Plugins" to "plugins", "Device" to "device", "Appearance" to "appearance", "Security" to "security",
            "Data controls" to "data", "Account" to "account", "Subscription" to "subscription",
            // The plan card offers the upgrade while unpaid; the profile card opens the account.
            "Upgrade" to "subscription", "Local AI User" to "account",
        )
        // Each label must match exactly one node, or onNodeWithText fails. Upgrade and the profile
        // name lead to subscription and account again, so those tags appear twice in opened.
        rows.forEach { (label, _) -> compose.onNodeWithText(label).performClick() }
        // The close button is found by its content description and calls onBack last, hence the
        // trailing "back".
        compose.onNodeWithContentDescription("Close").performClick()
        assertEquals(rows.map { it.second } + "back", opened)
    }

    @Test
    fun languagePickAndProfileEditAreStoredAndShown() {
        compose.onNodeWithText("Language").performClick()
        compose.onNodeWithText("Deutsch").performClick()
        // The wait lets the language pick finish before the stored preference is read.
        compose.waitForIdle()
        // Mode 0 is MODE_PRIVATE; the pick is stored as the code "de" under app_locale.
        assertEquals("de", context.getSharedPreferences("locale_preferences", 0).getString("app_locale", null))
        // onLanguageChanged fired exactly once, with the same code.
        assertEquals(listOf("de"), languages)
        compose.onNodeWithText("Deutsch").assertIsDisplayed()

        compose.onNodeWithContentDescription("Edit profile").performClick()
        // Takes the first editable field in the profile editor and replaces its whole text.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Ada")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Ada").assertIsDisplayed()
        // The edited name is stored under custom_user_name as well as shown.
        assertEquals("Ada", context.getSharedPreferences("profile_preferences", 0).getString("custom_user_name", null))
    }
}
