package com.veldafen.ai;

import android.app.Activity;

import androidx.lifecycle.SavedStateHandle;

/**
 * Builds either the activity component (mode 0) or the view-model component (mode 1).
 * The two public fields hold the inputs for whichever component is built.
 */
public final class ActivityComponentFactory implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
  /**
   * Set by the caller before building: a BaseInjectActivity for build(), a RetainedLifecycleImpl for
   * buildViewModelComponent(); a mismatched object throws ClassCastException.
   */
  public Object activityOrLifecycle;

  public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent;

  /**
   * Holds the retained component in mode 0; in mode 1 the caller must assign a SavedStateHandle here.
   */
  public Object retainedComponentOrHandle;

  public ActivityComponentFactory(
      DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent,
      DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedComponent,
      int mode) {
    // Any mode except 1 takes the activity path, so 2 or -1 behave like 0.
    switch (mode) {
      case 1:
        this.singletonComponent = singletonComponent;
        return;
      default:
        this.singletonComponent = singletonComponent;
        this.retainedComponentOrHandle = activityRetainedComponent;
        return;
    }
  }

  /**
   * Sets the activity (mode 0).
   */
  @Override
  public ActivityComponentFactory activity(Activity activity) {
    this.activityOrLifecycle = activity;
    return this;
  }

  /**
   * This factory as Hilt's view-model component builder (mode 1): the saved-state handle and the view-model lifecycle
   * go into the two input fields, build() is buildViewModelComponent().
   */
  public dagger.hilt.android.internal.builders.ViewModelComponentBuilder asViewModelComponentBuilder() {
    return new dagger.hilt.android.internal.builders.ViewModelComponentBuilder() {
      @Override
      public dagger.hilt.android.internal.builders.ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        retainedComponentOrHandle = handle;
        return this;
      }

      @Override
      public dagger.hilt.android.internal.builders.ViewModelComponentBuilder viewModelLifecycle(
          dagger.hilt.android.ViewModelLifecycle lifecycle) {
        activityOrLifecycle = lifecycle;
        return this;
      }

      @Override
      public dagger.hilt.android.components.ViewModelComponent build() {
        return buildViewModelComponent();
      }
    };
  }

  /**
   * Builds the ViewModel component.
   */
  public dagger.hilt.android.components.ViewModelComponent buildViewModelComponent() {
    // Both inputs are only checked; the new component keeps neither, just the singleton.
    dagger.internal.Preconditions.checkBuilderRequirement((SavedStateHandle) retainedComponentOrHandle, SavedStateHandle.class);
    dagger.internal.Preconditions.checkBuilderRequirement((dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl) activityOrLifecycle, dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl.class);
    DaggerLocalAiApplication_HiltComponents_SingletonC$ViewModelCImpl viewModelComponent =
        new DaggerLocalAiApplication_HiltComponents_SingletonC$ViewModelCImpl();
    DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singleton = singletonComponent;
    // Indices 0 to 14 follow the key order in ViewModelCImpl.getHiltViewModelMap().
    viewModelComponent.accountViewModelProvider = new SwitchingProvider(singleton, 0, 1);
    viewModelComponent.appearanceViewModelProvider = new SwitchingProvider(singleton, 1, 1);
    viewModelComponent.chatViewModelProvider = new SwitchingProvider(singleton, 2, 1);
    viewModelComponent.cloudProvidersViewModelProvider = new SwitchingProvider(singleton, 3, 1);
    viewModelComponent.dataControlsViewModelProvider = new SwitchingProvider(singleton, 4, 1);
    viewModelComponent.deviceSettingsViewModelProvider = new SwitchingProvider(singleton, 5, 1);
    viewModelComponent.imageGeneratorViewModelProvider = new SwitchingProvider(singleton, 6, 1);
    viewModelComponent.modelManagerViewModelProvider = new SwitchingProvider(singleton, 7, 1);
    viewModelComponent.notebookDetailViewModelProvider = new SwitchingProvider(singleton, 8, 1);
    viewModelComponent.notebooksViewModelProvider = new SwitchingProvider(singleton, 9, 1);
    viewModelComponent.pluginManagerViewModelProvider = new SwitchingProvider(singleton, 10, 1);
    viewModelComponent.savedMessagesViewModelProvider = new SwitchingProvider(singleton, 11, 1);
    viewModelComponent.subscriptionViewModelProvider = new SwitchingProvider(singleton, 12, 1);
    viewModelComponent.voiceConversationViewModelProvider = new SwitchingProvider(singleton, 13, 1);
    viewModelComponent.voiceSettingsViewModelProvider = new SwitchingProvider(singleton, 14, 1);
    return viewModelComponent;
  }

  /**
   * Builds the Activity component.
   */
  @Override
  public LocalAiApplication_HiltComponents$ActivityC build() {
    // The cast needs a BaseInjectActivity even though the check names Activity.class.
    dagger.internal.Preconditions.checkBuilderRequirement((BaseInjectActivity) activityOrLifecycle, Activity.class);
    // In mode 1 this field is null or a SavedStateHandle, so the cast yields null or throws.
    DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedComponent =
        (DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl) this.retainedComponentOrHandle;
    return new DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityCImpl(singletonComponent, activityRetainedComponent);
  }
}
