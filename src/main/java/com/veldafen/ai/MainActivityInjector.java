package com.veldafen.ai;

/**
 * Injects the main activity once its context is available.
 */
public final class MainActivityInjector implements c.b_2 {
  public final MainActivity activity;

  public MainActivityInjector(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void a(androidx.activity.q_2 owner) {
    // Ignores the owner argument and injects the activity given at construction.
    activity.inject();
  }
}
