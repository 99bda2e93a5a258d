/*
 * Builds CloudSettingsRepositoryImpl instances for dependency injection: create wraps a Context
 * provider, and each get call reads that provider and passes the Context to newInstance, so every
 * call returns a new repository.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudSettingsRepositoryImpl_Factory implements Factory {
  private final Provider contextProvider;

  public CloudSettingsRepositoryImpl_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudSettingsRepositoryImpl get() {
    // The cast expects the provider to yield a Context; any other type throws ClassCastException
    // here.
    return newInstance((Context) contextProvider.get());
  }

  public static CloudSettingsRepositoryImpl_Factory create(Provider contextProvider) {
    return new CloudSettingsRepositoryImpl_Factory(contextProvider);
  }

  public static CloudSettingsRepositoryImpl newInstance(Context context) {
    return new CloudSettingsRepositoryImpl(context);
  }
}
