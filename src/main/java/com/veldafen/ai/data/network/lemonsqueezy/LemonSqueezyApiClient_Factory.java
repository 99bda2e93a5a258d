package com.veldafen.ai.data.network.lemonsqueezy;

import bd.l0_2;

import k8.c_2;

import r8.a_2;

public final class LemonSqueezyApiClient_Factory implements c_2<LemonSqueezyApiClient> {
  private final a_2<l0_2> okHttpClientProvider;

  public LemonSqueezyApiClient_Factory(a_2<l0_2> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public LemonSqueezyApiClient get() {
    // Each get() pulls a client from the provider and builds a new LemonSqueezyApiClient. Nothing
    // is cached here.
    return newInstance(okHttpClientProvider.get());
  }

  public static LemonSqueezyApiClient_Factory create(a_2<l0_2> okHttpClientProvider) {
    return new LemonSqueezyApiClient_Factory(okHttpClientProvider);
  }

  public static LemonSqueezyApiClient newInstance(l0_2 okHttpClient) {
    return new LemonSqueezyApiClient(okHttpClient);
  }
}
