package com.veldafen.ai.data.diffusion.upscaler;

import android.content.Context;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import engine.ImageEngine;

/**
 * Each get() reads all three providers again and builds a fresh LocalUpscalerManager. No instance
 * is cached here.
 */
public final class LocalUpscalerManager_Factory implements Factory {
  private final Provider contextProvider;

  private final Provider okHttpClientProvider;

  private final Provider imageEngineProvider;

  public LocalUpscalerManager_Factory(Provider contextProvider,
      Provider okHttpClientProvider, Provider imageEngineProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.imageEngineProvider = imageEngineProvider;
  }

  @Override
  public LocalUpscalerManager get() {
    // The casts assume the three providers yield a Context, an OkHttpClient and an ImageEngine, in that order. A
    // provider passed in the wrong position fails here with a ClassCastException.
    return newInstance((Context) contextProvider.get(), (OkHttpClient) okHttpClientProvider.get(),
        (ImageEngine) imageEngineProvider.get());
  }

  public static LocalUpscalerManager_Factory create(Provider contextProvider,
      Provider okHttpClientProvider, Provider imageEngineProvider) {
    return new LocalUpscalerManager_Factory(contextProvider, okHttpClientProvider, imageEngineProvider);
  }

  public static LocalUpscalerManager newInstance(Context context, OkHttpClient okHttpClient,
      ImageEngine imageEngine) {
    return new LocalUpscalerManager(context, okHttpClient, imageEngine);
  }
}
