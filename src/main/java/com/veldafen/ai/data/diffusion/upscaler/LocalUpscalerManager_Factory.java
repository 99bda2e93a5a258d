package com.veldafen.ai.data.diffusion.upscaler;

import android.content.Context;

import bd.l0_2;

import k8.c_2;

import r8.a_2;

import u6.i_2;

/**
 * Each get() reads all three providers again and builds a fresh LocalUpscalerManager. No instance
 * is cached here.
 */
public final class LocalUpscalerManager_Factory implements c_2 {
  private final a_2 contextProvider;

  private final a_2 okHttpClientProvider;

  private final a_2 imageEngineProvider;

  public LocalUpscalerManager_Factory(a_2 contextProvider,
      a_2 okHttpClientProvider, a_2 imageEngineProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.imageEngineProvider = imageEngineProvider;
  }

  @Override
  public LocalUpscalerManager get() {
    // The casts assume the three providers yield a Context, an l0_2 and an i_2, in that order. A
    // provider passed in the wrong position fails here with a ClassCastException.
    return newInstance((Context) contextProvider.get(), (l0_2) okHttpClientProvider.get(),
        (i_2) imageEngineProvider.get());
  }

  public static LocalUpscalerManager_Factory create(a_2 contextProvider,
      a_2 okHttpClientProvider, a_2 imageEngineProvider) {
    return new LocalUpscalerManager_Factory(contextProvider, okHttpClientProvider, imageEngineProvider);
  }

  public static LocalUpscalerManager newInstance(Context context, l0_2 okHttpClient,
      i_2 imageEngine) {
    return new LocalUpscalerManager(context, okHttpClient, imageEngine);
  }
}
