/*
 * Builds every binding that the singleton component hands out, choosing the object to construct
 * from a pair of integer ids. groupId 0 selects singleton-level services and any other groupId
 * selects view models. providerId then picks one case within that group. Dependencies are fetched
 * through the component's other provider fields, so a single get() can fan out into many nested
 * ones. For example, case 1 pulls case 2, which pulls cases 3, 5 and 0, and case 3 in turn pulls
 * the OkHttp client of case 4. An id pair with no matching case throws AssertionError.
 */
package com.veldafen.ai

import android.content.Context

import com.russhwolf.settings.SharedPreferencesSettings
import com.veldafen.ai.`DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl` as SingletonCImpl
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager
import com.veldafen.ai.data.engine.CloudModelEngine
import com.veldafen.ai.data.engine.HybridEngineImpl
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatHistoryRepositoryImpl
import com.veldafen.ai.data.local.CloudSettingsRepositoryImpl
import com.veldafen.ai.data.local.DeviceSettingsRepositoryImpl
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.DocumentTextExtractor
import com.veldafen.ai.data.local.ImageAttachmentStore
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.local.ModelSettingsRepositoryImpl
import com.veldafen.ai.data.local.NotebookRepositoryImpl
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.data.local.PersonalityPreferences
import com.veldafen.ai.data.local.PluginRepositoryImpl
import com.veldafen.ai.data.local.SavedMessagesRepositoryImpl
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient
import com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl
import com.veldafen.ai.data.repository.SubscriptionRepositoryImpl
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.data.security.EncryptionManagerImpl
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.data.update.AppUpdateManagerImpl
import com.veldafen.ai.data.voice.OfflineVoiceController
import com.veldafen.ai.data.voice.OfflineVoicePackManager
import com.veldafen.ai.data.voice.SpeechDictationManager
import com.veldafen.ai.domain.rag.MobileRagEngine
import com.veldafen.ai.presentation.appearance.AppearanceViewModel
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import com.veldafen.ai.presentation.image.ImageGeneratorViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.notebook.NotebooksViewModel
import com.veldafen.ai.presentation.saved.SavedMessagesViewModel
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel
import com.veldafen.ai.presentation.settings.PluginManagerViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel

import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.gotrue.SettingsCodeVerifierCache
import io.github.jan.supabase.gotrue.SettingsSessionManager
import io.github.jan.supabase.postgrest.Postgrest

import config.SupabaseConfig

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory

import okhttp3.OkHttpClient

import java.util.concurrent.TimeUnit

/** The application context, as Hilt's ApplicationContextModule provides it. */
private val SingletonCImpl.applicationContext: Context
    get() = ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule)

/**
 * componentImpl supplies the context module and every other provider field. providerId and groupId
 * are fixed at construction and must name an existing case, otherwise get() fails with
 * AssertionError.
 */
class SwitchingProvider<T>(
    val componentImpl: SingletonCImpl,
    val providerId: Int,
    val groupId: Int
) : dagger.internal.Provider<T> {
    // Nothing is cached in this class: apart from whatever ChatDatabase.getInstance returns, each
    // call constructs fresh objects for the chosen case. Nested provider calls are made in
    // argument order, left to right.
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
        val impl = componentImpl
        // Only the value 0 selects the singleton branch. Every other groupId, not just 1, falls
        // through to the view model branch.
        val result: Any = when (groupId) {
            // Singleton-scoped bindings
            0 -> when (providerId) {
                // Builds the Supabase client with the Auth and Postgrest plugins; no other
                // Supabase modules are installed on it.
                0 -> {
                    val context = impl.applicationContext
                    val url = SupabaseConfig.url(context)
                    // Falls back to a placeholder and strips the REST path from the configured URL
                    val supabaseUrl = (if (url.isBlank()) "https://placeholder.supabase.co" else url)
                        .trim()
                        .removeSuffix("/rest/v1/")
                        .removeSuffix("/rest/v1")
                        .trimEnd('/')
                    // The key is trimmed so that stray whitespace or a newline from the config
                    // does not reach request headers.
                    val anonKey = SupabaseConfig.anonKey(context)
                    val supabaseKey = (if (anonKey.isBlank()) "placeholder-anon-key" else anonKey).trim()
                    val client = createSupabaseClient(supabaseUrl, supabaseKey) {
                        install(Auth) {
                            // The session and the PKCE code verifier are kept in the app's own preferences file,
                            // where the rest of the app reads the signed-in user from active_user_session.
                            val store = SharedPreferencesSettings(
                                context.getSharedPreferences("supabase_auth_session_store", Context.MODE_PRIVATE)
                            )
                            // Both entries live in the same preferences file under fixed key
                            // names. Renaming either key would leave existing stored sessions or
                            // verifiers unread.
                            sessionManager = SettingsSessionManager(store, "active_user_session")
                            // The PKCE verifier is stored so that a sign-in flow started before
                            // the app leaves the foreground can still be completed when the link
                            // returns.
                            codeVerifierCache = SettingsCodeVerifierCache(store, "code_verifier")
                            // The e-mail confirmation link, orus://auth, which MainActivity hands to handleDeeplinks.
                            scheme = "orus"
                            host = "auth"
                        }
                        install(Postgrest)
                    }
                    // Throws NullPointerException if the value is null, which enforces the rule
                    // that a non-nullable provided binding never yields null.
                    dagger.internal.Preconditions.checkNotNullFromProvides(client)
                    client
                }
                // Case 1 depends on case 2, so building the subscription repository also builds
                // the API client, the auth repository and the Supabase client.
                1 -> SubscriptionRepositoryImpl(impl.lemonSqueezyClientWrapperProvider.get())
                2 -> LemonSqueezyClientWrapper(
                    impl.applicationContext,
                    impl.lemonSqueezyApiClientProvider.get(),
                    impl.authRepositoryProvider.get(),
                    impl.supabaseClientProvider.get()
                )
                // Uses the shared OkHttp client from case 4, as cases 16, 26, 34, 35 and 37 also
                // do.
                3 -> LemonSqueezyApiClient(impl.okHttpClientProvider.get())
                // All of these limits apply to every caller of the shared client. Connect waits 30
                // s, read 90 s and write 5 min, and a ping goes out every 30 s on HTTP/2 and
                // WebSocket connections.
                4 -> {
                    val builder = OkHttpClient.Builder()
                    val unit = TimeUnit.SECONDS
                    builder.connectTimeout(30L, unit)
                    builder.readTimeout(90L, unit)
                    builder.writeTimeout(5L, TimeUnit.MINUTES)
                    // Lets OkHttp silently retry a request when a connection attempt fails.
                    builder.retryOnConnectionFailure(true)
                    builder.pingInterval(30L, unit)
                    builder.build()
                }
                // The auth repository combines the Supabase client from case 0 with the encryption
                // manager from case 6.
                5 -> AuthRepositoryImpl(
                    impl.applicationContext,
                    impl.supabaseClientProvider.get(),
                    impl.encryptionManagerProvider.get()
                )
                6 -> EncryptionManagerImpl(impl.applicationContext)
                // Takes the database from case 8 and six DAOs from cases 9 to 14. It also takes
                // the notebook repository from case 15, the auth repository and the Supabase
                // client.
                7 -> AppLockManager(
                    impl.applicationContext,
                    impl.chatDatabaseProvider.get(),
                    impl.chatDaoProvider.get(),
                    impl.messageDaoProvider.get(),
                    impl.savedMessageDaoProvider.get(),
                    impl.syncTombstoneDaoProvider.get(),
                    impl.generatedImageDaoProvider.get(),
                    impl.pluginDaoProvider.get(),
                    impl.notebookRepositoryProvider.get(),
                    impl.authRepositoryProvider.get(),
                    impl.supabaseClientProvider.get()
                )
                8 -> {
                    // Every DAO case calls chatDatabaseProvider.get(), so all of them depend on
                    // this case.
                    val database = ChatDatabase.getInstance(impl.applicationContext)
                    dagger.internal.Preconditions.checkNotNullFromProvides(database)
                    database
                }
                // The DAO bindings below follow the same pattern: get the database, take one DAO
                // from it, pass it to Preconditions.checkNotNullFromProvides, then return it.
                9 -> {
                    val dao = impl.chatDatabaseProvider.get().chatDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                10 -> {
                    val dao = impl.chatDatabaseProvider.get().messageDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                11 -> {
                    val dao = impl.chatDatabaseProvider.get().savedMessageDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                12 -> {
                    val dao = impl.chatDatabaseProvider.get().syncTombstoneDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                13 -> {
                    val dao = impl.chatDatabaseProvider.get().generatedImageDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                14 -> {
                    val dao = impl.chatDatabaseProvider.get().pluginDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                // The notebook repository shares the sync tombstone DAO of case 12 with the plugin
                // repository of case 31 and with several view models.
                15 -> NotebookRepositoryImpl(impl.applicationContext, impl.syncTombstoneDaoProvider.get())
                16 -> AppUpdateManagerImpl(impl.applicationContext, impl.okHttpClientProvider.get())
                // Sync depends on the Supabase client, the database, auth, encryption, notebooks
                // and document attachments. Its construction therefore reaches cases 0, 5, 6, 8,
                // 15 and 18.
                17 -> SyncRepositoryImpl(
                    impl.applicationContext,
                    impl.supabaseClientProvider.get(),
                    impl.chatDatabaseProvider.get(),
                    impl.authRepositoryProvider.get(),
                    impl.encryptionManagerProvider.get(),
                    impl.notebookRepositoryProvider.get(),
                    impl.documentAttachmentStoreProvider.get()
                )
                // The attachment store depends on the text extractor from case 19.
                18 -> DocumentAttachmentStore(impl.applicationContext, impl.documentTextExtractorProvider.get())
                19 -> DocumentTextExtractor(impl.applicationContext)
                // The hybrid engine combines the on-device engine of case 21 with the cloud engine
                // of case 24.
                20 -> HybridEngineImpl(impl.llamaCppEngineImplProvider.get(), impl.cloudModelEngineProvider.get())
                // The on-device engine reads device settings through cases 22, 23 and 8, and reads
                // the subscription repository from case 1.
                21 -> LlamaCppEngineImpl(
                    impl.applicationContext,
                    impl.deviceSettingsRepositoryProvider.get(),
                    impl.subscriptionRepositoryProvider.get()
                )
                22 -> DeviceSettingsRepositoryImpl(impl.deviceSettingsDaoProvider.get())
                23 -> {
                    // The device settings DAO sits outside the 9 to 14 run of DAO cases, but it is
                    // built the same way.
                    val dao = impl.chatDatabaseProvider.get().deviceSettingsDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                // The cloud engine and case 26 both read cloud settings from case 25, which needs
                // only the context.
                24 -> CloudModelEngine(impl.applicationContext, impl.cloudSettingsRepositoryProvider.get())
                25 -> CloudSettingsRepositoryImpl(impl.applicationContext)
                26 -> AIModelRepositoryImpl(
                    impl.applicationContext,
                    impl.okHttpClientProvider.get(),
                    impl.cloudSettingsRepositoryProvider.get()
                )
                // The chat history repository takes the whole database rather than a single DAO.
                27 -> ChatHistoryRepositoryImpl(impl.chatDatabaseProvider.get())
                28 -> SavedMessagesRepositoryImpl(impl.savedMessageDaoProvider.get())
                29 -> ModelSettingsRepositoryImpl(impl.modelSettingsDaoProvider.get())
                30 -> {
                    // The model settings DAO feeds case 29.
                    val dao = impl.chatDatabaseProvider.get().modelSettingsDao()
                    dagger.internal.Preconditions.checkNotNullFromProvides(dao)
                    dao
                }
                31 -> PluginRepositoryImpl(impl.pluginDaoProvider.get(), impl.syncTombstoneDaoProvider.get())
                32 -> ImageAttachmentStore(impl.applicationContext)
                // The voice controller depends on the voice pack manager of case 34, which
                // downloads through the shared OkHttp client.
                33 -> OfflineVoiceController(impl.applicationContext, impl.offlineVoicePackManagerProvider.get())
                34 -> OfflineVoicePackManager(impl.applicationContext, impl.okHttpClientProvider.get())
                // The upscaler is handed over as a provider, not as an instance
                35 -> LocalDiffusionEngineImpl(
                    impl.applicationContext,
                    impl.diffusionModelRepositoryProvider.get(),
                    impl.okHttpClientProvider.get(),
                    impl.localUpscalerManagerProvider
                )
                36 -> DiffusionModelRepository(impl.applicationContext)
                // delegateHolder is read directly here, not through a provider ending in Provider.
                // Cases 2 and 6 of the view model branch do the same.
                37 -> LocalUpscalerManager(
                    impl.applicationContext,
                    impl.okHttpClientProvider.get(),
                    impl.delegateHolder.get()
                )
                // Generated images combine the database with the image storage manager of case 39.
                38 -> GeneratedImageRepositoryImpl(impl.chatDatabaseProvider.get(), impl.imageStorageManagerProvider.get())
                39 -> ImageStorageManager(impl.applicationContext)
                // Dictation builds on the offline voice controller of case 33.
                40 -> SpeechDictationManager(impl.applicationContext, impl.offlineVoiceControllerProvider.get())
                41 -> OnboardingManager(impl.applicationContext)
                42 -> PersonalityPreferences(impl.applicationContext)
                // The RAG engine has no constructor dependencies, so it does not call any other
                // provider.
                43 -> MobileRagEngine()
                else -> throw AssertionError(providerId)
            }
            // ViewModels
            else -> when (providerId) {
                // View models are built with positional arguments. Adding or reordering a
                // constructor parameter means updating the matching case here.
                0 -> AccountViewModel(
                    impl.applicationContext,
                    impl.authRepositoryProvider.get(),
                    impl.syncRepositoryProvider.get(),
                    impl.encryptionManagerProvider.get(),
                    impl.chatDaoProvider.get(),
                    impl.messageDaoProvider.get(),
                    impl.savedMessageDaoProvider.get(),
                    impl.syncTombstoneDaoProvider.get(),
                    impl.notebookRepositoryProvider.get()
                )
                1 -> AppearanceViewModel(impl.applicationContext)
                // The chat view model has the widest dependency set: twenty arguments spanning
                // engines, repositories, stores, voice, image generation and settings. One get()
                // here can trigger construction across most of the singleton cases.
                2 -> ChatViewModel(
                    impl.hybridEngineProvider.get(),
                    impl.aiModelRepositoryProvider.get(),
                    impl.chatHistoryRepositoryProvider.get(),
                    impl.savedMessagesRepositoryProvider.get(),
                    impl.modelSettingsRepositoryProvider.get(),
                    impl.pluginRepositoryProvider.get(),
                    impl.imageAttachmentStoreProvider.get(),
                    impl.documentAttachmentStoreProvider.get(),
                    impl.offlineVoiceControllerProvider.get(),
                    impl.syncRepositoryProvider.get(),
                    impl.cloudSettingsRepositoryProvider.get(),
                    impl.delegateHolder.get(),
                    impl.generatedImageRepositoryProvider.get(),
                    impl.localUpscalerManagerProvider.get(),
                    impl.imageStorageManagerProvider.get(),
                    impl.speechDictationManagerProvider.get(),
                    impl.subscriptionRepositoryProvider.get(),
                    impl.deviceSettingsRepositoryProvider.get(),
                    impl.onboardingManagerProvider.get(),
                    impl.personalityPreferencesProvider.get(),
                    impl.applicationContext
                )
                // Cloud provider settings pair the settings repository of case 25 with the cloud
                // engine of case 24.
                3 -> CloudProvidersViewModel(impl.cloudSettingsRepositoryProvider.get(), impl.cloudModelEngineProvider.get())
                // Data controls reach the database, five DAOs and the notebook, model and
                // diffusion repositories, along with auth, Supabase and sync.
                4 -> DataControlsViewModel(
                    impl.applicationContext,
                    impl.chatDatabaseProvider.get(),
                    impl.chatDaoProvider.get(),
                    impl.messageDaoProvider.get(),
                    impl.savedMessageDaoProvider.get(),
                    impl.generatedImageDaoProvider.get(),
                    impl.notebookRepositoryProvider.get(),
                    impl.syncTombstoneDaoProvider.get(),
                    impl.aiModelRepositoryProvider.get(),
                    impl.diffusionModelRepositoryProvider.get(),
                    impl.authRepositoryProvider.get(),
                    impl.supabaseClientProvider.get(),
                    impl.syncRepositoryProvider.get()
                )
                // Device settings combine the settings repository with the subscription
                // repository.
                5 -> DeviceSettingsViewModel(
                    impl.deviceSettingsRepositoryProvider.get(),
                    impl.subscriptionRepositoryProvider.get()
                )
                // The image generator shares delegateHolder, the upscaler and image storage with
                // the chat view model.
                6 -> ImageGeneratorViewModel(
                    impl.applicationContext,
                    impl.delegateHolder.get(),
                    impl.generatedImageRepositoryProvider.get(),
                    impl.diffusionModelRepositoryProvider.get(),
                    impl.localUpscalerManagerProvider.get(),
                    impl.imageStorageManagerProvider.get(),
                    impl.subscriptionRepositoryProvider.get()
                )
                // The model manager passes the application context as its last argument, as the
                // chat view model also does.
                7 -> ModelManagerViewModel(
                    impl.aiModelRepositoryProvider.get(),
                    impl.modelSettingsRepositoryProvider.get(),
                    impl.cloudSettingsRepositoryProvider.get(),
                    impl.subscriptionRepositoryProvider.get(),
                    impl.diffusionModelRepositoryProvider.get(),
                    impl.applicationContext
                )
                // Notebook detail is the only view model that uses the RAG engine from case 43.
                8 -> NotebookDetailViewModel(
                    impl.notebookRepositoryProvider.get(),
                    impl.documentAttachmentStoreProvider.get(),
                    impl.hybridEngineProvider.get(),
                    impl.aiModelRepositoryProvider.get(),
                    impl.cloudSettingsRepositoryProvider.get(),
                    impl.mobileRagEngineProvider.get(),
                    impl.subscriptionRepositoryProvider.get()
                )
                // The notebooks list needs only the notebook repository.
                9 -> NotebooksViewModel(impl.notebookRepositoryProvider.get())
                10 -> PluginManagerViewModel(impl.pluginRepositoryProvider.get(), impl.syncRepositoryProvider.get())
                11 -> SavedMessagesViewModel(impl.savedMessagesRepositoryProvider.get())
                // Subscription reads both the subscription repository and auth.
                12 -> SubscriptionViewModel(impl.subscriptionRepositoryProvider.get(), impl.authRepositoryProvider.get())
                13 -> VoiceConversationViewModel(impl.offlineVoiceControllerProvider.get())
                // Voice settings combine the voice controller, the pack manager and the
                // subscription repository.
                14 -> VoiceSettingsViewModel(
                    impl.offlineVoiceControllerProvider.get(),
                    impl.offlineVoicePackManagerProvider.get(),
                    impl.subscriptionRepositoryProvider.get()
                )
                else -> throw AssertionError(providerId)
            }
        }
        // The cast is unchecked because of erasure, so it cannot fail here. A mismatch between T
        // and the built object only surfaces as ClassCastException where the caller uses the value
        // as its concrete type.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

}
