package com.veldafen.ai.data.diffusion.upscaler;

import android.content.Context;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import u6.i_2;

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
    // The casts assume the three providers yield a Context, an OkHttpClient and an i_2, in that order. A
    // provider passed in the wrong position fails here with a ClassCastException.
    return newInstance((Context) contextProvider.get(), (OkHttpClient) okHttpClientProvider.get(),
        (i_2) imageEngineProvider.get());
  }

  public static LocalUpscalerManager_Factory create(Provider contextProvider,
      Provider okHttpClientProvider, Provider imageEngineProvider) {
    return new LocalUpscalerManager_Factory(contextProvider, okHttpClientProvider, imageEngineProvider);
  }

  public static LocalUpscalerManager newInstance(Context context, OkHttpClient okHttpClient,
      i_2 imageEngine) {
    return new LocalUpscalerManager(context, okHttpClient, imageEngine);
  }
}
