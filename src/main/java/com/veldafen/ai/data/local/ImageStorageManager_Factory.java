/*
 * A Dagger factory that builds an ImageStorageManager from a Context taken from an injected
 * Provider. Each get() call fetches the Context and runs the constructor, so every call returns a
 * new instance.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageStorageManager_Factory implements Factory {
  private final Provider contextProvider;

  public ImageStorageManager_Factory(Provider provider) {
    this.contextProvider = provider;
  }

  public static ImageStorageManager_Factory create(Provider provider) {
    return new ImageStorageManager_Factory(provider);
  }

  public static ImageStorageManager newInstance(Context context) {
    return new ImageStorageManager(context);
  }

  @Override
  public ImageStorageManager get() {
    // The raw Provider result is cast to Context here, so a provider that yields any other type
    // fails with a ClassCastException.
    return newInstance((Context) this.contextProvider.get());
  }
}
