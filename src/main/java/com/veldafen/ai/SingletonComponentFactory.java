package com.veldafen.ai;

/**
 * Factory for creating the singleton component.
 */
public final class SingletonComponentFactory {
  public final InjectableApplication application;

  public SingletonComponentFactory(InjectableApplication application) {
    this.application = application;
  }

  /**
   * Creates the singleton component for the application.
   */
  public final Object createSingletonComponent() {
    // Every call builds a new module and component; this method keeps no instance between calls.
    final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule0 = new dagger.hilt.android.internal.modules.ApplicationContextModule(application);
    return new DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl(applicationContextModule0);
  }
}
