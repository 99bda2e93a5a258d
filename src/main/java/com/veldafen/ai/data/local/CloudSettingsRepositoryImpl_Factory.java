package com.veldafen.ai.data.local;

import android.content.Context;

import k8.c_2;

import r8.a_2;

/**
 * Each get() creates a new CloudSettingsRepositoryImpl from the provided context. This factory
 * stores no instance.
 */
public final class CloudSettingsRepositoryImpl_Factory implements c_2 {
  private final a_2 contextProvider;

  public CloudSettingsRepositoryImpl_Factory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudSettingsRepositoryImpl get() {
    // The cast assumes contextProvider yields a Context. Any other type throws ClassCastException
    // here.
    return newInstance((Context) contextProvider.get());
  }

  public static CloudSettingsRepositoryImpl_Factory create(a_2 contextProvider) {
    return new CloudSettingsRepositoryImpl_Factory(contextProvider);
  }

  public static CloudSettingsRepositoryImpl newInstance(Context context) {
    return new CloudSettingsRepositoryImpl(context);
  }
}
