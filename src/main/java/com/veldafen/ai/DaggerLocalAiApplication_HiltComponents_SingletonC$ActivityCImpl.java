package com.veldafen.ai;

import com.veldafen.ai.presentation.image.ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
     * Returns the keys of all view models this activity can create.
     */
    @Override
    public final Set a() {
        bd.y_2 setBuilder = new bd.y_2(1, false);
        setBuilder.c("com.veldafen.ai.presentation.settings.AccountViewModel");
        setBuilder.c("com.veldafen.ai.presentation.appearance.AppearanceViewModel");
        setBuilder.c("com.veldafen.ai.presentation.chat.ChatViewModel");
        setBuilder.c("com.veldafen.ai.presentation.settings.CloudProvidersViewModel");
        setBuilder.c("com.veldafen.ai.presentation.settings.DataControlsViewModel");
        setBuilder.c("com.veldafen.ai.presentation.settings.DeviceSettingsViewModel");
        // This key comes from a factory call while the others are literals; all must match the
        // keys mapped in ViewModelCImpl.a().
        setBuilder.c(ImageGeneratorViewModel_HiltModules_KeyModule_ProvideFactory.provide());
        setBuilder.c("com.veldafen.ai.presentation.model.ModelManagerViewModel");
        setBuilder.c("com.veldafen.ai.presentation.notebook.NotebookDetailViewModel");
        setBuilder.c("com.veldafen.ai.presentation.notebook.NotebooksViewModel");
        setBuilder.c("com.veldafen.ai.presentation.settings.PluginManagerViewModel");
        setBuilder.c("com.veldafen.ai.presentation.saved.SavedMessagesViewModel");
        setBuilder.c("com.veldafen.ai.presentation.settings.SubscriptionViewModel");
        setBuilder.c("com.veldafen.ai.presentation.chat.VoiceConversationViewModel");
        setBuilder.c("com.veldafen.ai.presentation.settings.VoiceSettingsViewModel");
        ArrayList keys = setBuilder.b;
        // Empty and single-key cases return shared immutable sets without building a HashSet.
        if (keys.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        if (keys.size() == 1) {
            return Collections.singleton(keys.get(0));
        }
        // Copying into a HashSet drops duplicate keys and loses insertion order; the result is
        // read-only.
        return Collections.unmodifiableSet(new HashSet<>(keys));
    }

    /**
     * Returns a factory in view-model mode.
     */
    @Override
    public final ActivityComponentFactory b() {
        // Mode 1 leaves the retained field null; the caller must assign a u0_2 and a g8.h before
        // buildViewModelComponent().
        return new ActivityComponentFactory(singletonComponent, activityRetainedComponent, 1);
    }
}
