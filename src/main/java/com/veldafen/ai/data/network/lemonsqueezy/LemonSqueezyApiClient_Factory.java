/*
 * Supplies LemonSqueezyApiClient instances for Dagger: get takes an OkHttpClient from the provider
 * and passes it to newInstance, which calls the constructor.
 */
package com.veldafen.ai.data.network.lemonsqueezy;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LemonSqueezyApiClient_Factory implements Factory<LemonSqueezyApiClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public LemonSqueezyApiClient_Factory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public LemonSqueezyApiClient get() {
    // Each call builds a new client; whether the OkHttpClient is shared depends on the provider.
    return newInstance(okHttpClientProvider.get());
  }

  public static LemonSqueezyApiClient_Factory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new LemonSqueezyApiClient_Factory(okHttpClientProvider);
  }

  public static LemonSqueezyApiClient newInstance(OkHttpClient okHttpClient) {
    return new LemonSqueezyApiClient(okHttpClient);
  }
}
