/*
 * Collects a SavedStateHandleHolder and builds the activity-retained component from the shared
 * singleton component. savedStateHandleHolder() must be called before build(), which checks that
 * the holder is non-null. The holder is not passed on to the retained component.
 */
package com.veldafen.ai;

/**
 * Builder for the activity-retained component.
 */
public final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
  public dagger.hilt.android.internal.managers.SavedStateHandleHolder stateModule;

  public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent;

  public ActivityRetainedComponentBuilder(
      DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public final ActivityRetainedComponentBuilder savedStateHandleHolder(
      dagger.hilt.android.internal.managers.SavedStateHandleHolder holder) {
    this.stateModule = holder;
    return this;
  }

  @Override
  public final dagger.hilt.android.components.ActivityRetainedComponent build() {
    // Throws if savedStateHandleHolder() was never called or was given null.
    dagger.internal.Preconditions.checkBuilderRequirement(stateModule, dagger.hilt.android.internal.managers.SavedStateHandleHolder.class);
    return new DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl(singletonComponent);
  }
}
