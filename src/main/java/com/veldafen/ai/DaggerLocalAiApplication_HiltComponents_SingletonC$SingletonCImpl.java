/*
 * Application-wide component, created by SingletonComponentFactory, that holds the application
 * context module and one cached provider per singleton binding. The constructor wires each
 * provider field to a SwitchingProvider in group 0 with a fixed index, wrapped in DoubleCheck, so
 * each binding is built at most once and then shared. This same instance is handed to
 * ActivityRetainedComponentBuilder and, through it, to the retained, activity and view-model
 * components. Which binding an index selects is decided by SwitchingProvider, not by the field it
 * is stored in.
 */
package com.veldafen.ai;

import android.app.Service;

import java.util.Collections;
import java.util.Set;

/**
 * Singleton-scoped component implementation.
 */
public final class DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl extends LocalAiApplication_HiltComponents$SingletonC {
    /**
     * Instance initializers run before the constructor body, so this is already set when the
     * constructor's provider() calls pass it along.
     */
    public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent = this;

    /**
     * Holds the module built around the application in SingletonComponentFactory.get(); it is
     * assigned first in the constructor.
     */
    public final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    public final dagger.internal.Provider<io.github.jan.supabase.SupabaseClient> supabaseClientProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.repository.SubscriptionRepositoryImpl> subscriptionRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyClientWrapper> lemonSqueezyClientWrapperProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.network.lemonsqueezy.LemonSqueezyApiClient> lemonSqueezyApiClientProvider;

    public final dagger.internal.Provider<okhttp3.OkHttpClient> okHttpClientProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.supabase.AuthRepositoryImpl> authRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.security.EncryptionManagerImpl> encryptionManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.security.AppLockManager> appLockManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ChatDatabase> chatDatabaseProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ChatDao> chatDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.MessageDao> messageDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.SavedMessageDao> savedMessageDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.SyncTombstoneDao> syncTombstoneDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.GeneratedImageDao> generatedImageDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.PluginDao> pluginDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.NotebookRepositoryImpl> notebookRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.update.AppUpdateManagerImpl> appUpdateManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.supabase.SyncRepositoryImpl> syncRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.DocumentAttachmentStore> documentAttachmentStoreProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.DocumentTextExtractor> documentTextExtractorProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.engine.HybridEngineImpl> hybridEngineProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.engine.LlamaCppEngineImpl> llamaCppEngineImplProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.DeviceSettingsRepositoryImpl> deviceSettingsRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.DeviceSettingsDao> deviceSettingsDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.engine.CloudModelEngine> cloudModelEngineProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.CloudSettingsRepositoryImpl> cloudSettingsRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.repository.AIModelRepositoryImpl> aiModelRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ChatHistoryRepositoryImpl> chatHistoryRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.SavedMessagesRepositoryImpl> savedMessagesRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ModelSettingsRepositoryImpl> modelSettingsRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ModelSettingsDao> modelSettingsDaoProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.PluginRepositoryImpl> pluginRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ImageAttachmentStore> imageAttachmentStoreProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.voice.OfflineVoiceController> offlineVoiceControllerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.voice.OfflineVoicePackManager> offlineVoicePackManagerProvider;

    /**
     * There is no provider field for index 35 (LocalDiffusionEngineImpl); it is reached only through delegateHolder.
     */
    public final dagger.internal.Provider<com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository> diffusionModelRepositoryProvider;

    /**
     * Created empty and given its delegate later in the constructor; a get() on it before
     * setDelegate runs fails.
     */
    public final dagger.internal.DelegateFactory<com.veldafen.ai.data.engine.LocalDiffusionEngineImpl> delegateHolder;

    public final dagger.internal.Provider<com.veldafen.ai.data.diffusion.upscaler.LocalUpscalerManager> localUpscalerManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl> generatedImageRepositoryProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.ImageStorageManager> imageStorageManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.voice.SpeechDictationManager> speechDictationManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.OnboardingManager> onboardingManagerProvider;

    public final dagger.internal.Provider<com.veldafen.ai.data.local.PersonalityPreferences> personalityPreferencesProvider;

    public final dagger.internal.Provider<com.veldafen.ai.domain.rag.MobileRagEngine> mobileRagEngineProvider;

    /**
     * Assignments do not follow index order (4 before 3, 6 before 5, 23 before 22, and so on).
     * What counts is the index passed with each field, so keep a field's index unchanged when
     * moving its line.
     */
    public DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // Every provider() call wraps a new SwitchingProvider in its own DoubleCheck, so assigning
      // the same index to two fields would give two separately cached instances.
      this.supabaseClientProvider = provider(singletonComponent, 0);
      this.okHttpClientProvider = provider(singletonComponent, 4);
      this.lemonSqueezyApiClientProvider = provider(singletonComponent, 3);
      this.encryptionManagerProvider = provider(singletonComponent, 6);
      this.authRepositoryProvider = provider(singletonComponent, 5);
      this.lemonSqueezyClientWrapperProvider = provider(singletonComponent, 2);
      this.subscriptionRepositoryProvider = provider(singletonComponent, 1);
      this.chatDatabaseProvider = provider(singletonComponent, 8);
      this.chatDaoProvider = provider(singletonComponent, 9);
      this.messageDaoProvider = provider(singletonComponent, 10);
      this.savedMessageDaoProvider = provider(singletonComponent, 11);
      this.syncTombstoneDaoProvider = provider(singletonComponent, 12);
      this.generatedImageDaoProvider = provider(singletonComponent, 13);
      this.pluginDaoProvider = provider(singletonComponent, 14);
      this.notebookRepositoryProvider = provider(singletonComponent, 15);
      this.appLockManagerProvider = provider(singletonComponent, 7);
      this.appUpdateManagerProvider = provider(singletonComponent, 16);
      this.documentTextExtractorProvider = provider(singletonComponent, 19);
      this.documentAttachmentStoreProvider = provider(singletonComponent, 18);
      this.syncRepositoryProvider = provider(singletonComponent, 17);
      this.deviceSettingsDaoProvider = provider(singletonComponent, 23);
      this.deviceSettingsRepositoryProvider = provider(singletonComponent, 22);
      this.llamaCppEngineImplProvider = provider(singletonComponent, 21);
      this.cloudSettingsRepositoryProvider = provider(singletonComponent, 25);
      this.cloudModelEngineProvider = provider(singletonComponent, 24);
      this.hybridEngineProvider = provider(singletonComponent, 20);
      this.aiModelRepositoryProvider = provider(singletonComponent, 26);
      this.chatHistoryRepositoryProvider = provider(singletonComponent, 27);
      this.savedMessagesRepositoryProvider = provider(singletonComponent, 28);
      this.modelSettingsDaoProvider = provider(singletonComponent, 30);
      this.modelSettingsRepositoryProvider = provider(singletonComponent, 29);
      this.pluginRepositoryProvider = provider(singletonComponent, 31);
      this.imageAttachmentStoreProvider = provider(singletonComponent, 32);
      this.offlineVoicePackManagerProvider = provider(singletonComponent, 34);
      this.offlineVoiceControllerProvider = provider(singletonComponent, 33);
      this.diffusionModelRepositoryProvider = provider(singletonComponent, 36);
      // Filled two statements below with a DoubleCheck provider for index 35, so the diffusion
      // engine is also built only once, on the first get() through this holder.
      this.delegateHolder = new dagger.internal.DelegateFactory<>();
      this.localUpscalerManagerProvider = provider(singletonComponent, 37);
      // The delegate may only be set once.
      dagger.internal.DelegateFactory.setDelegate(delegateHolder, provider(singletonComponent, 35));
      this.imageStorageManagerProvider = provider(singletonComponent, 39);
      this.generatedImageRepositoryProvider = provider(singletonComponent, 38);
      this.speechDictationManagerProvider = provider(singletonComponent, 40);
      this.onboardingManagerProvider = provider(singletonComponent, 41);
      this.personalityPreferencesProvider = provider(singletonComponent, 42);
      this.mobileRagEngineProvider = provider(singletonComponent, 43);
    }

    /** The scoped binding of index [id] in group 0: built once, on first use. */
    private static <T> dagger.internal.Provider<T> provider(
        DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent, int id) {
      // The first get() asks the SwitchingProvider for the object, and later calls return that
      // same object. The view-model providers use group 1 and are not wrapped this way, so they
      // get no such caching.
      return dagger.internal.DoubleCheck.provider(new SwitchingProvider<T>(singletonComponent, id, 0));
    }

    /**
     * Does nothing, so the call made from InjectableApplication.onCreate() sets no members on the
     * application.
     */
    @Override
    public final void injectLocalAiApplication(LocalAiApplication localAiApplication) {
    }

    @Override
    public final Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set on each call; it holds no Boolean values.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public final dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder per call; its stateModule must be assigned before build() checks it.
      return new ActivityRetainedComponentBuilder(singletonComponent);
    }

    @Override
    public final dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      // ServiceCImpl declares no members: no service is injected.
      return new dagger.hilt.android.internal.builders.ServiceComponentBuilder() {
        // Kept only for the non-null check in build(); the built component does not receive it.
        private Service service;

        @Override
        public dagger.hilt.android.internal.builders.ServiceComponentBuilder service(Service service) {
          this.service = service;
          return this;
        }

        @Override
        public dagger.hilt.android.components.ServiceComponent build() {
          // Throws if service() was not called first with a non-null Service.
          dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
          return new DaggerLocalAiApplication_HiltComponents_SingletonC$ServiceCImpl();
        }
      };
    }

}
