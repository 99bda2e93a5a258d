/*
 * Component for one owner's view models. Fifteen provider fields, each set by
 * ActivityComponentFactory.buildViewModelComponent() to a SwitchingProvider in group 1 with no
 * DoubleCheck wrapper, are exposed through getHiltViewModelMap(), keyed by each view model's fully
 * qualified class name. That key set must agree with the names listed by
 * ActivityCImpl.getViewModelKeys(). getHiltViewModelAssistedMap() is always empty, so every view
 * model here comes only from the plain provider map.
 */
package com.veldafen.ai;

import java.util.Collections;
import java.util.Map;

/**
 * ViewModel-scoped component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ViewModelCImpl extends LocalAiApplication_HiltComponents$ViewModelC {
    /**
     * All fifteen provider fields stay null until
     * ActivityComponentFactory.buildViewModelComponent() assigns them; calling getHiltViewModelMap() earlier maps
     * every key to null.
     */
    public SwitchingProvider<androidx.lifecycle.ViewModel> accountViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> appearanceViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> chatViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> cloudProvidersViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> dataControlsViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> deviceSettingsViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> imageGeneratorViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> modelManagerViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> notebookDetailViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> notebooksViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> pluginManagerViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> savedMessagesViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> subscriptionViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> voiceConversationViewModelProvider;

    public SwitchingProvider<androidx.lifecycle.ViewModel> voiceSettingsViewModelProvider;

    /**
     * Takes no arguments, because the provider fields are assigned from outside after
     * construction; this is why they are public and not final.
     */
    public DaggerLocalAiApplication_HiltComponents_SingletonC$ViewModelCImpl() {
    }

    /**
     * Returns the view model providers keyed by view model class name.
     */
    @Override
    public final Map<Class<?>, javax.inject.Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
      // The initial capacity of 15 matches the fifteen puts. LinkedHashMap keeps them in put
      // order, from AccountViewModel first to VoiceSettingsViewModel last.
      Map<String, javax.inject.Provider<androidx.lifecycle.ViewModel>> map = new java.util.LinkedHashMap<>(15);
      // Keys are fully qualified class names matching the keys from ActivityCImpl.getViewModelKeys(); putting a
      // key twice keeps only the last provider.
      map.put("com.veldafen.ai.presentation.settings.AccountViewModel", accountViewModelProvider);
      map.put("com.veldafen.ai.presentation.appearance.AppearanceViewModel", appearanceViewModelProvider);
      map.put("com.veldafen.ai.presentation.chat.ChatViewModel", chatViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.CloudProvidersViewModel", cloudProvidersViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.DataControlsViewModel", dataControlsViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.DeviceSettingsViewModel", deviceSettingsViewModelProvider);
      // Here the name is a literal, while getViewModelKeys() takes it from
      // ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory.provide(), so the two values
      // must stay equal.
      map.put("com.veldafen.ai.presentation.image.ImageGeneratorViewModel", imageGeneratorViewModelProvider);
      map.put("com.veldafen.ai.presentation.model.ModelManagerViewModel", modelManagerViewModelProvider);
      map.put("com.veldafen.ai.presentation.notebook.NotebookDetailViewModel", notebookDetailViewModelProvider);
      map.put("com.veldafen.ai.presentation.notebook.NotebooksViewModel", notebooksViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.PluginManagerViewModel", pluginManagerViewModelProvider);
      map.put("com.veldafen.ai.presentation.saved.SavedMessagesViewModel", savedMessagesViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.SubscriptionViewModel", subscriptionViewModelProvider);
      map.put("com.veldafen.ai.presentation.chat.VoiceConversationViewModel", voiceConversationViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.VoiceSettingsViewModel", voiceSettingsViewModelProvider);
      // Callers get a read-only view keyed by class (the class names are resolved when looked up).
      return dagger.internal.LazyClassKeyMap.of(Collections.unmodifiableMap(map));
    }

    /**
     * No view model is built through an assisted factory.
     */
    @Override
    public final Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Collections.emptyMap() is immutable, so nothing can be added to this map.
      return Collections.emptyMap();
    }

}
