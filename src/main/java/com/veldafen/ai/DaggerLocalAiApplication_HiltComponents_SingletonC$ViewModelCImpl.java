package com.veldafen.ai;

import java.util.Collections;
import java.util.Map;

/**
 * ViewModel-scoped component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ViewModelCImpl extends LocalAiApplication_HiltComponents$ViewModelC {
    /**
     * All fifteen provider fields stay null until
     * ActivityComponentFactory.buildViewModelComponent() assigns them; calling a() earlier maps
     * every key to null.
     */
    public SwitchingProvider accountViewModelProvider;

    public SwitchingProvider appearanceViewModelProvider;

    public SwitchingProvider chatViewModelProvider;

    public SwitchingProvider cloudProvidersViewModelProvider;

    public SwitchingProvider dataControlsViewModelProvider;

    public SwitchingProvider deviceSettingsViewModelProvider;

    public SwitchingProvider imageGeneratorViewModelProvider;

    public SwitchingProvider modelManagerViewModelProvider;

    public SwitchingProvider notebookDetailViewModelProvider;

    public SwitchingProvider notebooksViewModelProvider;

    public SwitchingProvider pluginManagerViewModelProvider;

    public SwitchingProvider savedMessagesViewModelProvider;

    public SwitchingProvider subscriptionViewModelProvider;

    public SwitchingProvider voiceConversationViewModelProvider;

    public SwitchingProvider voiceSettingsViewModelProvider;

    /**
     * The constructor sets nothing; the factory fills the providers afterwards.
     */
    public DaggerLocalAiApplication_HiltComponents_SingletonC$ViewModelCImpl() {
    }

    /**
     * Returns the view model providers keyed by view model class name.
     */
    @Override
    public final Map a() {
      e5.p_2 mapBuilder = new e5.p_2(1);
      // Entries go straight into the builder's own map field, which is then returned wrapped.
      Map map = mapBuilder.a;
      // Keys are fully qualified class names matching the set from ActivityCImpl.a(); putting a
      // key twice keeps only the last provider.
      map.put("com.veldafen.ai.presentation.settings.AccountViewModel", accountViewModelProvider);
      map.put("com.veldafen.ai.presentation.appearance.AppearanceViewModel", appearanceViewModelProvider);
      map.put("com.veldafen.ai.presentation.chat.ChatViewModel", chatViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.CloudProvidersViewModel", cloudProvidersViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.DataControlsViewModel", dataControlsViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.DeviceSettingsViewModel", deviceSettingsViewModelProvider);
      map.put("com.veldafen.ai.presentation.image.ImageGeneratorViewModel", imageGeneratorViewModelProvider);
      map.put("com.veldafen.ai.presentation.model.ModelManagerViewModel", modelManagerViewModelProvider);
      map.put("com.veldafen.ai.presentation.notebook.NotebookDetailViewModel", notebookDetailViewModelProvider);
      map.put("com.veldafen.ai.presentation.notebook.NotebooksViewModel", notebooksViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.PluginManagerViewModel", pluginManagerViewModelProvider);
      map.put("com.veldafen.ai.presentation.saved.SavedMessagesViewModel", savedMessagesViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.SubscriptionViewModel", subscriptionViewModelProvider);
      map.put("com.veldafen.ai.presentation.chat.VoiceConversationViewModel", voiceConversationViewModelProvider);
      map.put("com.veldafen.ai.presentation.settings.VoiceSettingsViewModel", voiceSettingsViewModelProvider);
      if (map.isEmpty()) {
        return Collections.EMPTY_MAP;
      }
      // Callers get a read-only view over the same map, so they cannot add or remove view models.
      return Collections.unmodifiableMap(map);
    }

    @Override
    public final void b() {
      Map map = Collections.EMPTY_MAP;
    }

}
