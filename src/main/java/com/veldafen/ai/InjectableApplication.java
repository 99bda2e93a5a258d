package com.veldafen.ai;

import android.app.Application;

/**
 * Base application that creates the singleton component and injects the application.
 */
public abstract class InjectableApplication extends Application implements dagger.hilt.internal.GeneratedComponentManager {
  public final dagger.hilt.android.internal.managers.ApplicationComponentManager generatedComponentManager =
    new dagger.hilt.android.internal.managers.ApplicationComponentManager(
      new SingletonComponentFactory(this)
    );

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return generatedComponentManager.generatedComponent();
  }

  /**
   * Injects the application once, before the rest of onCreate runs.
   */
  @Override
  public void onCreate() {
    // The flag limits injection to one run even if onCreate is called again, and injection always
    // precedes super.onCreate().
    if (!injected) {
      injected = true;
      final ApplicationInjector applicationInjector = ApplicationInjector.class.cast(generatedComponentManager.generatedComponent());
      // Throws ClassCastException unless this object is a LocalAiApplication.
      LocalAiApplication localAiApplication = (LocalAiApplication) this;
      applicationInjector.injectLocalAiApplication(localAiApplication);
    }
    super.onCreate();
  }
}
