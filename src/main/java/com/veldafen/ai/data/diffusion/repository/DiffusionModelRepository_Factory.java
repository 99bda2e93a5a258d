/*
 * Builds DiffusionModelRepository instances for dependency injection: create wraps a Context
 * provider, and each get call reads that provider and hands the Context to newInstance, so every
 * call yields a new repository.
 */
package com.veldafen.ai.data.diffusion.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiffusionModelRepository_Factory implements Factory {
  private final Provider contextProvider;

  public DiffusionModelRepository_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DiffusionModelRepository get() {
    // The cast expects the provider to yield a Context; any other type throws ClassCastException
    // here.
    return newInstance((Context) contextProvider.get());
  }

  public static DiffusionModelRepository_Factory create(Provider contextProvider) {
    return new DiffusionModelRepository_Factory(contextProvider);
  }

  public static DiffusionModelRepository newInstance(Context context) {
    return new DiffusionModelRepository(context);
  }
}
