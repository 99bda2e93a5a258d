package com.veldafen.ai.data.local;

import android.content.Context;

import k8.c_2;

import r8.a_2;

public final class ImageStorageManager_Factory implements c_2 {
  private final a_2 contextProvider;

  public ImageStorageManager_Factory(a_2 provider) {
    this.contextProvider = provider;
  }

  public static ImageStorageManager_Factory create(a_2 provider) {
    return new ImageStorageManager_Factory(provider);
  }

  public static ImageStorageManager newInstance(Context context) {
    return new ImageStorageManager(context);
  }

  /**
   * Each call builds a new ImageStorageManager, so sharing one instance is up to the caller. The
   * cast throws ClassCastException if the provider yields something other than a Context.
   */
  @Override
  public ImageStorageManager get() {
    return newInstance((Context) this.contextProvider.get());
  }
}
