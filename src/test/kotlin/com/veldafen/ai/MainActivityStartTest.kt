package com.veldafen.ai

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.provider.MediaStore
import android.view.WindowManager
import androidx.compose.ui.graphics.toArgb
import app.appearance.accentOptions
import app.chat.ui.ChatMode
import app.appearance.primaryPresets
import app.settings.clickSwatch
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import com.veldafen.ai.presentation.settings.awaitMain
import com.veldafen.ai.testing.StandInSupabase
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import io.github.jan.supabase.postgrest.postgrest
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.domain.model.UpdateCheckState
import standin.CloudAiChatServer
import standin.HuggingFaceStandIn
import standin.ReleasesStandIn
import standin.SupabaseStandIn
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.settings.click
import app.settings.shown
import app.settings.tap
import app.settings.tapIn
import app.settings.texts
import app.settings.typeInto
import java.io.File
import com.veldafen.ai.data.voice.defaultVoicePack
import keystore.FakeAndroidKeyStore
import com.veldafen.ai.domain.model.DiffusionModelCatalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLog
import java.util.Locale
import kotlin.concurrent.thread
import com.veldafen.ai.data.local.ChatDatabase
import androidx.room.Room
import com.veldafen.ai.data.local.ChatHistoryRepositoryImpl
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.SyncStatus
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import com.veldafen.ai.data.diffusion.model.DiffusionModel
import com.veldafen.ai.data.local.ImageStorageManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.diffusion.DiffusionBackend
import standin.diffusion.DiffusionModelFiles

/** J1: the app starts as itself and opens the chat; its deep links. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocalAiApplication::class)
class MainActivityStartTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private val defaultLocale = Locale.getDefault()

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
    }

    /** The saved locale becomes the process default; the next tests run without it. */
    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /** The process's one database outlives the test; the next test starts without its chats. */
    @After
    fun clearChats() = thread { ChatDatabase.getInstance(context).clearAllTables() }.join()

    private val started = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Each test ends with its activities destroyed and the main looper run out, so no frame stays scheduled: Compose's
     * main dispatcher outlives the test, and a frame left pending would keep the next test's screen from updating.
     */
    @After
    fun settle() {
        started.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
    }

    private fun launch(data: String? = null): ActivityController<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
        if (data != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data))
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it; idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun link(data: String) = Intent(Intent.ACTION_VIEW, Uri.parse(data))

    @Test
    fun startsOnTheChatWithTheSavedThemeAndLocale() {
        context.getSharedPreferences("locale_preferences", Context.MODE_PRIVATE).edit().putString("app_locale", "fr").commit()
        context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putString("app_theme_mode", "DARK").commit()
        launch().get().let { activity ->
            assertTrue(context.applicationContext is LocalAiApplication)
            val configuration = activity.resources.configuration
            assertEquals("fr", configuration.locales[0].language)
            assertEquals(Configuration.UI_MODE_NIGHT_YES, configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            // The chat screen is composed (with no model yet).
            assertTrue(activity.texts().contains(activity.getString(R.string.chat_no_model_chip)))
        }
    }

    /**
     * J27 from the start: the chat opens the settings list, every section opens from it, and back returns step by step;
     * the language sheet closes on back.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    fun theChatOpensTheSettingsAndEverySectionFromThem() {
        val activity = launch().get()
        val settingsList = activity.getString(R.string.settings_header_ai_engine)
        click(activity, activity.getString(R.string.chat_no_model_cta))
        val sections = listOf(
            R.string.models_title, R.string.settings_item_memory, R.string.cloud_providers_title, R.string.settings_item_voice,
            R.string.plugins_title, R.string.settings_item_device, R.string.settings_item_appearance, R.string.settings_item_security,
            R.string.settings_item_data_controls, R.string.account_title, R.string.settings_item_subscription,
        )
        for (section in sections) {
            click(activity, activity.getString(section))
            val opened = shown(activity)
            assertFalse(activity.getString(section), opened.contains(settingsList))
            // The models' list offers the catalogue's models; its Images tab lists the image-generation presets in its rows.
            if (section == R.string.models_title) {
                assertTrue(opened.contains(activity.getString(R.string.models_header_available_download)))
                click(activity, activity.getString(R.string.models_tab_images))
                assertTrue(shown(activity).contains(DiffusionModelCatalog.PRESETS.first().name))
            }
            // The voice packs, offered for download.
            if (section == R.string.settings_item_voice) {
                assertTrue(opened.contains(defaultVoicePack.voiceLabel) && opened.contains(activity.getString(R.string.btn_download)))
            }
            // J28: the appearance sheets set the theme's accent and the chat's user bubble.
            if (section == R.string.settings_item_appearance) {
                click(activity, "Accent color")
                clickSwatch(activity, 2, of = accentOptions.size)
                click(activity, "User chat bubble")
                clickSwatch(activity, 1, of = primaryPresets.size)
                val prefs = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
                assertEquals(accentOptions[2].color!!.toArgb(), prefs.getInt("accent", 0))
                assertEquals(primaryPresets[1].id, prefs.getString("chat_user_bubble_id", null))
            }
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(activity.getString(section), shown(activity).contains(settingsList))
        }
        // The language sheet closes on back, leaving the settings open.
        click(activity, activity.getString(R.string.settings_item_language))
        assertTrue(shown(activity).contains("Deutsch"))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shown(activity).let { !it.contains("Deutsch") && it.contains(settingsList) })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shown(activity).contains(activity.getString(R.string.chat_no_model_chip)))
    }

    /** From the start: the settings' Updates row (the first commit's SettingsListContent) checks now and offers a new release. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun theSettingsUpdatesRowOffersANewRelease() {
        val activity = launch().get()
        // The start's own check finds no release.
        awaitMain("the start's check") { activity.appUpdateManager.checkState.value is UpdateCheckState.Error }
        click(activity, activity.getString(R.string.chat_no_model_cta))
        ReleasesStandIn.publish("example-owner/example-releases", "v2.0.0", "Faster start.", "Orus-v2.0.0.apk", ByteArray(8))
        click(activity, activity.getString(R.string.settings_item_updates))
        awaitMain("the offered release") { "v2.0.0" in shown(activity) }
        ReleasesStandIn.clear()
    }

    /**
     * J32 from the start: a locked app shows the unlock screen over everything until the PIN is entered; the window is
     * secure while the lock is on; with an enrolled biometric the security settings offer it; Change PIN's two-step pad
     * (the first commit's PinSheetContent) sets the lock's PIN once the confirmation matches.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    fun aLockedAppShowsTheUnlockScreenUntilThePin() {
        val activity = launch().get()
        fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        assertFalse(secure())
        activity.appLockManager.setPin("1234")
        activity.appLockManager.onAppForegrounded()
        val lockScreen = shown(activity)
        assertTrue(lockScreen, lockScreen.contains(activity.getString(R.string.app_lock_enter_pin)))
        assertTrue(secure())
        "1234".forEach { click(activity, it.toString()) }
        // The Done key (an icon) shows once four digits are in.
        shown(activity)
        activity.tap("Done")
        assertFalse(activity.appLockManager.isLocked.value)
        assertFalse(shown(activity).contains(activity.getString(R.string.app_lock_enter_pin)))
        assertTrue(secure())
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        click(activity, activity.getString(R.string.chat_no_model_cta))
        click(activity, activity.getString(R.string.settings_item_security))
        assertTrue(shown(activity).contains(activity.getString(R.string.app_lock_biometric_toggle)))
        // Change PIN opens the PIN pad for the lock's PIN: entered, then confirmed.
        click(activity, activity.getString(R.string.app_lock_change_pin))
        assertTrue(shown(activity).contains(activity.getString(R.string.app_lock_setup_pin)))
        "24682468".forEach { click(activity, it.toString(), topmostFirst = true) }
        assertFalse(shown(activity).contains(activity.getString(R.string.app_lock_confirm_pin)))
        assertEquals(lock.PinResult.SUCCESS, activity.appLockManager.verifyPin("2468"))
        // The settings host's toast (StringCallbackAdapter) says so.
        assertTrue(shown(activity).contains(activity.getString(R.string.security_pin_saved)))
    }

    /**
     * J3/J30 from the start: a custom provider is added on the cloud providers screen with its base URL and a model,
     * tested (Connect), chosen in the chat, and answers there (the OpenAI-compatible stand-in).
     */
    @Test
    @Config(qualifiers = "h3000dp")
    fun aCustomCloudProviderIsAddedTestedAndAnswersInTheChat() {
        val activity = launch().get()
        click(activity, activity.getString(R.string.chat_no_model_cta))
        click(activity, activity.getString(R.string.cloud_providers_title))
        click(activity, activity.getString(R.string.tip_got_it))
        click(activity, activity.getString(R.string.cloud_providers_add_custom))
        // The new card's empty fields, from the last: the model to add, the key, the base URL.
        activity.typeInto("", "llama:8b")
        activity.typeInto("", "sk-mine")
        activity.typeInto("", CloudAiChatServer.start())
        click(activity, activity.getString(R.string.cloud_providers_add_btn), last = true)
        // Connect tests the provider and marks it connected once it answers.
        click(activity, activity.getString(R.string.cloud_providers_connect_btn), last = true)
        awaitMain("connected") { shown(activity).contains(activity.getString(R.string.cloud_providers_connected)) }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        // The only model is chosen at once; the picker (opened from its chip) lists and chooses it.
        click(activity, "llama:8b")
        click(activity, "llama:8b", last = true)
        val chat = activity.chatViewModel
        awaitMain("model ready") { chat.uiState.value.isModelReady }
        activity.typeInto("", "why is the sky blue")
        activity.tap(activity.getString(R.string.chat_send))
        awaitMain("answered") { !chat.uiState.value.isGenerating && chat.uiState.value.chatMessages.size == 2 }
        assertEquals("WHY IS THE SKY BLUE", chat.uiState.value.chatMessages.last().content)
    }

    /** J13 from the start: a model download asks for the notification permission its progress notification needs. */
    @Test
    fun aDownloadAsksForTheNotificationPermission() {
        HuggingFaceStandIn.start()
        val catalogued = PredefinedModelCatalog.asModelInfo().first()
        val served = HuggingFaceStandIn.addGguf(catalogued.huggingFaceRepoId!!, catalogued.ggufFileName)
        val activity = launch().get()
        activity.chatViewModel.downloadModel(catalogued.copy(fileSizeBytes = served.length()))
        awaitMain("permission asked") {
            shadowOf(activity).lastRequestedPermission?.requestedPermissions.orEmpty().contains(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /** J15 from the start: a local model's row on the models screen deletes it after the confirmation, and collapses away. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun aLocalModelIsDeletedFromItsRow() {
        val model = File(context.filesDir, "models").apply { mkdirs() }.resolve("Tiny-1B-Q4_0.gguf")
        model.writeBytes(HuggingFaceStandIn.ggufBytes(4096, 2))
        val activity = launch().get()
        awaitMain("model chosen") { !shown(activity).contains(activity.getString(R.string.chat_no_model_chip)) }
        activity.tap(activity.getString(R.string.menu_open))
        click(activity, activity.getString(R.string.menu_settings))
        click(activity, activity.getString(R.string.models_title))
        assertTrue(shown(activity).contains("Tiny-1B-Q4_0"))
        activity.tap(activity.getString(R.string.models_desc_delete_model))
        click(activity, activity.getString(R.string.btn_delete))
        awaitMain("deleted") { !model.exists() && !shown(activity).contains("Tiny-1B-Q4_0") }
    }

    /**
     * Starts the app with the e-mail confirmation link of a user who signed up on another client; with [pro], the user's
     * subscription row, as the billing webhook writes it (paid in the tests alone).
     */
    private fun launchConfirmed(email: String, pro: Boolean = false): MainActivity = launch(confirmedLink(email, pro)).get()

    /** The e-mail confirmation link of a new user signed up and confirmed on another install. */
    private fun confirmedLink(email: String, pro: Boolean = false): String {
        StandInSupabase.configure(context)
        val other = StandInSupabase.client()
        val session = runBlocking {
            other.auth.signUpWith(Email) { this.email = email; password = "secret-123" }
            other.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, SupabaseStandIn.lastCode(email)!!)
            if (pro) other.postgrest["user_subscriptions"].insert(buildJsonObject {
                put("user_id", other.auth.currentUserOrNull()!!.id); put("tier", "PRO"); put("status", "active")
            })
            other.auth.currentSessionOrNull()!!
        }
        return "orus://auth#access_token=${session.accessToken}&refresh_token=${session.refreshToken}&expires_in=3600&token_type=bearer"
    }

    /**
     * J1/J33: the e-mail confirmation link, orus://auth with the session in its fragment, signs the confirmed user in;
     * a forged link before it signs nobody in and throws nothing.
     */
    @Test
    fun theAuthLinkSignsTheConfirmedUserIn() {
        val email = StandInSupabase.newEmail()
        val genuine = confirmedLink(email)
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val controller = launch("orus://auth#access_token=forged&refresh_token=forged&expires_in=3600&token_type=bearer")
            // The server refuses the forged token meanwhile.
            val end = System.currentTimeMillis() + 1500
            awaitMain("forged link refused") { System.currentTimeMillis() > end }
            assertNull(controller.get().supabase.auth.currentUserOrNull())
            controller.newIntent(link(genuine))
            awaitMain("signed in") { controller.get().supabase.auth.currentUserOrNull()?.email == email }
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** Notebooks from the start behind the Pro gate: with a Pro row for the signed-in user, the drawer's Notebooks opens the list. */
    @Test
    fun theDrawerOpensNotebooksBehindTheProGate() {
        val activity = launchConfirmed(StandInSupabase.newEmail(), pro = true)
        awaitMain("signed in as Pro") { activity.subscriptionRepository.currentTier.value == SubscriptionTier.PRO }
        activity.tap(activity.getString(R.string.menu_open))
        awaitMain("drawer open") { shown(activity).contains(activity.getString(R.string.menu_notebooks)) }
        activity.tap(activity.getString(R.string.menu_notebooks))
        click(activity, activity.getString(R.string.notebooks_new_notebook))
        activity.typeInto("", "Biology")
        click(activity, activity.getString(R.string.btn_save))
        awaitMain("notebook listed") { shown(activity).contains("📓  Biology") }
    }

    /**
     * From the start: in Imagine mode the empty chat's model link opens the models on their Images tab (the first commit's
     * main content and its settings request, VoicePackSelectionCoroutine's case 0); back returns to the chat.
     */
    @Test
    fun theImagineModelLinkOpensTheImageModels() {
        val activity = launchConfirmed(StandInSupabase.newEmail(), pro = true)
        awaitMain("signed in as Pro") { activity.subscriptionRepository.currentTier.value == SubscriptionTier.PRO }
        click(activity, ChatMode.Imagine.name)
        click(activity, activity.getString(R.string.image_choose_model_btn))
        assertTrue(shown(activity).contains(DiffusionModelCatalog.PRESETS.first().name))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shown(activity).contains(activity.getString(R.string.chat_no_model_chip)))
    }

    /**
     * J18/J20 from the start: on Pro, an image generated in the chat's Imagine mode (auto upscale switched off in its
     * image settings sheet) opens full screen, is saved to the gallery and upscaled 4x from there.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the chat and the viewer decode the images
    fun anImageGeneratedInTheChatIsSavedAndUpscaledFromItsViewer() {
        val soc = Build.SOC_MODEL
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "SM8550")
        try {
            DiffusionModelFiles.serve()
            context.applicationInfo.nativeLibraryDir = File(context.filesDir.parentFile, "native-lib").also { DiffusionBackend.install(it) }.path
            File(DiffusionModel.getModelsDir(context), "anythingv5cpu").run { mkdirs(); File(this, "tokenizer.json").writeText("{}"); File(this, "unet.mnn").writeText("unet") }
            // The composer takes text once a chat model is loaded, in Imagine mode too.
            File(context.filesDir, "models/Tiny-1B-Q4_0.gguf").apply { parentFile!!.mkdirs() }.writeBytes(HuggingFaceStandIn.ggufBytes(4096, 2))
            val activity = launchConfirmed(StandInSupabase.newEmail(), pro = true)
            activity.chatViewModel.completeOnboarding()
            awaitMain("Pro, model ready") { activity.subscriptionRepository.currentTier.value == SubscriptionTier.PRO && activity.chatViewModel.uiState.value.isModelReady }
            click(activity, ChatMode.Imagine.name)
            awaitMain("Imagine mode") { runCatching { activity.tap(activity.getString(R.string.image_settings_title)) }.isSuccess }
            clickSwatch(activity, 0, 1)
            awaitMain("auto upscale off") { !activity.chatViewModel.imageChatSettings.value.autoUpscale }
            ShadowDialog.getLatestDialog().onBackPressed()
            activity.typeInto("", "a cat on a mat")
            activity.tap(activity.getString(R.string.chat_send))
            val chat = activity.chatViewModel.uiState
            fun images() = chat.value.chatMessages.mapNotNull { it.imagePath }
            awaitMain("image generated") { images().isNotEmpty() || chat.value.errorMessage != null }
            assertNull(chat.value.errorMessage)
            // shown() lays the list out, so its new image item is composed and decodes its thumbnail.
            awaitMain("image shown") { shown(activity).isNotEmpty() && runCatching { activity.tap(activity.getString(R.string.chat_composer_image)) }.isSuccess }
            assertTrue(shown(activity).contains(activity.getString(R.string.image_detail_title)))
            click(activity, activity.getString(R.string.btn_save), topmostFirst = true)
            awaitMain("saved") { shadowOf(context.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI } }
            click(activity, activity.getString(R.string.image_detail_upscale_btn), topmostFirst = true)
            awaitMain("upscaled") { images().size == 2 }
            fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(ImageStorageManager.resolveFile(context, path)!!.path, this) }
                .let { it.outWidth to it.outHeight }
            val (width, height) = size(images()[0])
            assertEquals(4 * width to 4 * height, size(images()[1]))
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", soc)
            // The chat's image engine (Hilt's index 35) stops its backend process, which would outlive this JVM.
            val component = (context as InjectableApplication).generatedComponent()
            (ReflectionHelpers.getField<javax.inject.Provider<*>>(component, "delegateHolder").get() as engine.ImageEngine).release()
        }
    }

    /** J10 from the start: the first run walks through the onboarding's three steps to the chat (a failed Google sign-in shown; skipping the sign-in is answered). */
    @Test
    fun theFirstRunWalksThroughTheOnboardingSteps() {
        val activity = launch().get()
        assertTrue(shown(activity).contains(activity.getString(R.string.onboarding_title)))
        click(activity, activity.getString(R.string.onboarding_next))
        click(activity, activity.getString(R.string.onboarding_choose_model_later))
        assertTrue(shown(activity).contains(activity.getString(R.string.onboarding_step_sync_title)))
        // J33: Google sign-in can't succeed on this host; its failure is shown over the step.
        click(activity, activity.getString(R.string.onboarding_sign_in_google))
        awaitMain("failure shown") { shown(activity).contains("Google sign-in failed") }
        click(activity, activity.getString(R.string.onboarding_start))
        // Finished without signing in: the reminder that sign-in stays in Settings.
        assertTrue(shown(activity).let { !it.contains(activity.getString(R.string.onboarding_step_sync_title)) && it.contains(activity.getString(R.string.onboarding_sign_in_later)) })
        assertTrue(activity.chatViewModel.hasCompletedOnboarding.value)
    }

    /** J6 from the start: the drawer renames, pins (listed first) and finds chats; a private chat is answered, never stored. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun theDrawerRenamesPinsAndFindsChatsAndAPrivateChatIsNotStored() {
        File(context.filesDir, "models").apply { mkdirs() }.resolve("Tiny-1B-Q4_0.gguf").writeBytes(HuggingFaceStandIn.ggufBytes(4096, 2))
        val activity = launch().get()
        val chat = activity.chatViewModel
        fun send(text: String, stored: Boolean = true) {
            awaitMain("model ready") { chat.uiState.value.isModelReady }
            activity.typeInto("", text)
            activity.tap(activity.getString(R.string.chat_send))
            awaitMain("reply to $text") { !chat.uiState.value.isGenerating && chat.uiState.value.chatMessages.size == 2 }
            if (stored) awaitMain("$text stored") { chat.uiState.value.chats.any { it.title == text } }
        }
        send("first chat")
        activity.tap(activity.getString(R.string.menu_new_chat))
        send("second chat")
        activity.tap(activity.getString(R.string.menu_open))
        // The options of the older chat, listed second: rename it, then pin it.
        fun optionsOf(title: String) = activity.tapIn(title, activity.getString(R.string.menu_chat_options))
        optionsOf("first chat")
        click(activity, activity.getString(R.string.menu_rename_chat))
        activity.typeInto("first chat", "Plans")
        click(activity, activity.getString(R.string.btn_save))
        awaitMain("renamed") { chat.uiState.value.chats.any { it.title == "Plans" } }
        optionsOf("Plans")
        click(activity, activity.getString(R.string.menu_pin_chat))
        awaitMain("pinned") { chat.uiState.value.chats.first().title == "Plans" }
        // The open chat's messages show behind the drawer, before its list.
        val listed = shown(activity)
        assertTrue(listed, listed.indexOf("Plans") in 0 until listed.lastIndexOf("second chat"))

        activity.tap(activity.getString(R.string.menu_search_chats))
        activity.typeInto("", "SECOND")
        val found = shown(activity)
        assertTrue(found, found.contains("second chat") && !found.contains("Plans"))

        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        activity.tap(activity.getString(R.string.chat_greeting_private_title))
        assertTrue(chat.uiState.value.isPrivateChat)
        send("secret", stored = false)
        assertEquals("secret", chat.uiState.value.chatMessages.last().content)
        assertEquals(listOf("Plans", "second chat"), chat.uiState.value.chats.map { it.title })
    }

    private fun openTheAccount(activity: MainActivity) {
        click(activity, activity.getString(R.string.chat_no_model_cta))
        awaitMain("settings shown") { shown(activity).contains(activity.getString(R.string.account_title)) }
        click(activity, activity.getString(R.string.account_title))
    }

    /**
     * J33 from the start: an account is created with the e-mailed code and a password; signed out, a wrong password
     * shows its message; the reset's e-mailed code signs in and sets a new password, which then signs in.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    fun anAccountIsCreatedWithTheEmailedCodeAndItsPasswordResetThroughACode() {
        StandInSupabase.configure(context)
        val email = StandInSupabase.newEmail()
        val activity = launch().get()
        fun sheet(label: String) = click(activity, label, topmostFirst = true)
        fun signedIn() = activity.supabase.auth.currentUserOrNull()?.email == email
        fun enterTheCodeAndPassword(password: String) {
            awaitMain("code sent") { SupabaseStandIn.lastCode(email) != null && shown(activity).contains(activity.getString(R.string.account_verify_code_title)) }
            activity.typeInto("", SupabaseStandIn.lastCode(email)!!)
            sheet(activity.getString(R.string.btn_done))
            awaitMain("password step") { shown(activity).contains(activity.getString(R.string.btn_save)) }
            activity.typeInto("", password)
            sheet(activity.getString(R.string.btn_save))
            awaitMain("signed in, sheet closed") { signedIn() && shown(activity).contains(activity.getString(R.string.account_sign_out_row)) }
        }
        fun signOut() {
            click(activity, activity.getString(R.string.account_sign_out_confirm_title))
            sheet(activity.getString(R.string.account_sign_out_confirm_title))
            awaitMain("signed out") { !signedIn() && shown(activity).contains(activity.getString(R.string.auth_sign_in)) }
        }
        openTheAccount(activity)
        click(activity, activity.getString(R.string.auth_sign_in))
        sheet(activity.getString(R.string.account_create_account_title))
        activity.typeInto("", email)
        sheet(activity.getString(R.string.account_create_account_title))
        enterTheCodeAndPassword("first-pass-1")
        signOut()

        click(activity, activity.getString(R.string.auth_sign_in))
        activity.typeInto("", "wrong-pass")
        activity.typeInto("", email)
        sheet(activity.getString(R.string.auth_sign_in))
        awaitMain("wrong password shown") { shown(activity).contains("Login failed") }
        sheet(activity.getString(R.string.account_reset_password_title))
        sheet(activity.getString(R.string.account_reset_password_title))
        enterTheCodeAndPassword("second-pass-2")
        signOut()

        click(activity, activity.getString(R.string.auth_sign_in))
        activity.typeInto("", "second-pass-2")
        activity.typeInto("", email)
        sheet(activity.getString(R.string.auth_sign_in))
        awaitMain("signed in with the new password") { signedIn() }
    }

    /** J34 from the start: signed in, the recovery key is shown and copied; a key from another install is imported. */
    @Test
    @Config(qualifiers = "h3000dp")
    fun theRecoveryKeyIsShownCopiedAndAnotherImported() {
        StandInSupabase.configure(context)
        val email = StandInSupabase.newEmail()
        val activity = launch().get()
        runBlocking {
            activity.supabase.auth.signUpWith(Email) { this.email = email; password = "secret-123" }
            activity.supabase.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, SupabaseStandIn.lastCode(email)!!)
        }
        openTheAccount(activity)
        awaitMain("signed in") { shown(activity).contains(activity.getString(R.string.account_recovery_key_title)) }
        click(activity, activity.getString(R.string.account_recovery_key_title))
        click(activity, activity.getString(R.string.account_recovery_copy_btn), topmostFirst = true)
        val clipboard = context.getSystemService(android.content.ClipboardManager::class.java)
        val copied = clipboard!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(shown(activity).let { it.contains(copied) && it.contains(activity.getString(R.string.account_recovery_copied_btn)) })

        val otherKey = android.util.Base64.encodeToString(ByteArray(32) { it.toByte() }, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
        click(activity, activity.getString(R.string.account_recovery_import_btn), topmostFirst = true)
        activity.typeInto("", otherKey)
        click(activity, activity.getString(R.string.account_restore_account_btn), topmostFirst = true)
        click(activity, activity.getString(R.string.account_recovery_key_title))
        assertTrue(shown(activity).contains(otherKey))
    }

    /**
     * J34 from the start: a first install's chat is synced; a fresh install signs in, imports that install's recovery key
     * in the account sheet and reads the chat in its drawer.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    fun aSecondInstallImportsTheRecoveryKeyAndReadsTheSyncedChats() {
        StandInSupabase.configure(context)
        val email = StandInSupabase.newEmail()
        // The first install: its own database, key and session.
        val firstDatabase = Room.inMemoryDatabaseBuilder(context, ChatDatabase::class.java).build()
        val encryption = EncryptionManagerImpl(context)
        val auth = AuthRepositoryImpl(context, StandInSupabase.client(), encryption)
        val recoveryKey = runBlocking {
            StandInSupabase.signUp(auth, email, "secret-123")
            ChatHistoryRepositoryImpl(firstDatabase).apply {
                createChat("c1", "Trip to Lisbon", now = 100, pluginId = null)
                addMessage("c1", ChatMessage("m1", MessageRole.USER, "book the train", timestamp = 101), now = 101)
            }
            val sync = SyncRepositoryImpl(context, auth.supabase, firstDatabase, auth, encryption,
                NotebookRepositoryImpl(context, firstDatabase.syncTombstoneDao()), DocumentAttachmentStore(context, DocumentTextExtractor(context)))
            withTimeout(20_000) { sync.syncStatus.first { it is SyncStatus.Idle && it.lastSyncTimestamp != null } }
            sync.syncMutex.withLock { }
            encryption.exportRecoveryKey()
        }
        firstDatabase.close()
        // The second install starts with no key and no sync state.
        encryption.clearKey()
        FakeAndroidKeyStore.install()
        context.getSharedPreferences("localai_cloud_sync_prefs", Context.MODE_PRIVATE).edit().clear().commit()

        val activity = launch().get()
        openTheAccount(activity)
        click(activity, activity.getString(R.string.auth_sign_in))
        activity.typeInto("", "secret-123")
        activity.typeInto("", email)
        click(activity, activity.getString(R.string.auth_sign_in), topmostFirst = true)
        // Signed in, the account opens on the first commit's profile card (AccountHeader): the name, then the e-mail.
        val card = "${email.substringBefore('@')}|$email"
        awaitMain("signed in") { shown(activity).let { it.contains(activity.getString(R.string.account_import_key_title)) && it.contains(card) } }
        click(activity, activity.getString(R.string.account_import_key_title))
        activity.typeInto("", recoveryKey)
        click(activity, activity.getString(R.string.account_restore_account_btn), topmostFirst = true)
        awaitMain("chat synced") { activity.chatViewModel.uiState.value.chats.any { it.title == "Trip to Lisbon" } }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        // The chat's first-run steps, put off.
        click(activity, activity.getString(R.string.btn_not_now))
        activity.tap(activity.getString(R.string.menu_open))
        assertTrue(shown(activity).contains("Trip to Lisbon"))
    }

    /** J35 from the start: on the free plan, the upgrade of each of the chat's Pro dialogs (Imagine, Image Studio, Notebooks) opens the plans. */
    @Test
    fun eachProDialogOfTheChatUpgradesToThePlans() {
        val activity = launch().get()
        fun upgradeOpensThePlans() {
            click(activity, activity.getString(R.string.btn_upgrade_pro))
            assertTrue(shown(activity).contains(activity.getString(R.string.subscription_title)))
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(shown(activity).contains(activity.getString(R.string.chat_no_model_chip)))
        }
        click(activity, ChatMode.Imagine.name)
        upgradeOpensThePlans()
        for (item in listOf(R.string.menu_image_studio, R.string.menu_notebooks)) {
            activity.tap(activity.getString(R.string.menu_open))
            click(activity, activity.getString(item))
            upgradeOpensThePlans()
        }
    }

    @Test
    fun subscriptionLinkNeedsTheIssuedNonceOnceAndAuthLinkIsHandled() {
        val nonce = "issued-nonce-1"
        context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE).edit()
            .putString("pending_checkout_nonce", nonce)
            .putLong("pending_checkout_nonce_issued_at", System.currentTimeMillis())
            .commit()
        val controller = launch("orus://subscription/success?nonce=$nonce")
        fun rejections() = ShadowLog.getLogsForTag("MainActivity").count { it.msg.startsWith("Rejected subscription deep link") }
        assertEquals(0, rejections())
        assertNull(context.getSharedPreferences("subscription_cache", Context.MODE_PRIVATE).getString("pending_checkout_nonce", null))
        // The same nonce again, and one the app never issued.
        controller.newIntent(link("orus://subscription/success?nonce=$nonce"))
        controller.newIntent(link("orus://subscription?nonce=forged"))
        controller.newIntent(link("orus://auth"))
        idle()
        assertEquals(2, rejections())
        assertFalse(controller.get().isFinishing)
    }
}
