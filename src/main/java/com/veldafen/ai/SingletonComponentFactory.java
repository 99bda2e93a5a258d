/*
 * Supplies the singleton component to the application's ApplicationComponentManager: get() wraps
 * the application in an ApplicationContextModule and builds a SingletonCImpl from it.
 */
package com.veldafen.ai;

/**
 * Factory for creating the singleton component.
 */
public final class SingletonComponentFactory implements dagger.hilt.android.internal.managers.ComponentSupplier {
  public final InjectableApplication application;

  public SingletonComponentFactory(InjectableApplication application) {
    this.application = application;
  }

  /**
   * Creates the singleton component for the application.
   */
  @Override
  public final Object get() {
    // Each get() builds a new module and component, and nothing here caches them.
    final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule0 = new dagger.hilt.android.internal.modules.ApplicationContextModule(application);
    return new DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl(applicationContextModule0);
  }
}
