package com.veldafen.ai;

/**
 * Builder for the activity-retained component.
 */
public final class ActivityRetainedComponentBuilder implements f8.a_2 {
  public h8.h stateModule;

  public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent;

  public ActivityRetainedComponentBuilder(
      DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  public final d8.a_2 a() {
    // stateModule must be assigned first; it is checked but not passed to the new component.
    m1.f_2.r(stateModule, h8.h.class);
    return new DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl(singletonComponent);
  }
}
