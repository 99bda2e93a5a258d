package com.veldafen.ai;

/**
 * Injects the main activity once its context is available.
 */
public final class MainActivityInjector implements androidx.activity.contextaware.OnContextAvailableListener {
  public final MainActivity activity;

  public MainActivityInjector(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(android.content.Context owner) {
    // Ignores the owner argument and injects the activity given at construction.
    activity.inject();
  }
}
