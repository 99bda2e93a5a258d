package com.veldafen.ai;

import com.veldafen.ai.presentation.image.ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity-scoped component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityCImpl extends LocalAiApplication_HiltComponents$ActivityC {
    public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent;

    public final DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedComponent;

    public DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityCImpl(
            DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent,
            DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedComponent) {
        // Both components are kept as given; neither is checked for null here.
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * Returns the keys of all view models this activity can create, by class (the class names are resolved when
     * looked up).
     */
    @Override
    public final Map<Class<?>, Boolean> getViewModelKeys() {
        dagger.internal.SetBuilder<String> setBuilder = dagger.internal.SetBuilder.newSetBuilder(15);
        setBuilder.add("com.veldafen.ai.presentation.settings.AccountViewModel");
        setBuilder.add("com.veldafen.ai.presentation.appearance.AppearanceViewModel");
        setBuilder.add("com.veldafen.ai.presentation.chat.ChatViewModel");
        setBuilder.add("com.veldafen.ai.presentation.settings.CloudProvidersViewModel");
        setBuilder.add("com.veldafen.ai.presentation.settings.DataControlsViewModel");
        setBuilder.add("com.veldafen.ai.presentation.settings.DeviceSettingsViewModel");
        // This key comes from a factory call while the others are literals; all must match the
        // keys mapped in ViewModelCImpl.getHiltViewModelMap().
        setBuilder.add(ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        setBuilder.add("com.veldafen.ai.presentation.model.ModelManagerViewModel");
        setBuilder.add("com.veldafen.ai.presentation.notebook.NotebookDetailViewModel");
        setBuilder.add("com.veldafen.ai.presentation.notebook.NotebooksViewModel");
        setBuilder.add("com.veldafen.ai.presentation.settings.PluginManagerViewModel");
        setBuilder.add("com.veldafen.ai.presentation.saved.SavedMessagesViewModel");
        setBuilder.add("com.veldafen.ai.presentation.settings.SubscriptionViewModel");
        setBuilder.add("com.veldafen.ai.presentation.chat.VoiceConversationViewModel");
        setBuilder.add("com.veldafen.ai.presentation.settings.VoiceSettingsViewModel");
        // Building drops duplicate keys and loses insertion order.
        Map<String, Boolean> keys = new HashMap<>();
        for (String key : setBuilder.build()) {
            keys.put(key, true);
        }
        return dagger.internal.LazyClassKeyMap.of(keys);
    }

    /**
     * Returns a factory in view-model mode.
     */
    @Override
    public final dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
        // Mode 1 leaves the retained field null; the caller must assign a SavedStateHandle and a lifecycle before
        // buildViewModelComponent().
        return new ActivityComponentFactory(singletonComponent, activityRetainedComponent, 1).asViewModelComponentBuilder();
    }

    @Override
    public final dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            getViewModelKeys(), getViewModelComponentBuilder());
    }
}
