package com.veldafen.ai.data.network.lemonsqueezy;

import android.content.Context;

import app.sync.AuthRepository;

import io.github.jan.supabase.SupabaseClient;

import k8.c_2;

import r8.a_2;

public final class LemonSqueezyClientWrapper_Factory implements c_2<LemonSqueezyClientWrapper> {
  private final a_2<Context> contextProvider;

  private final a_2<LemonSqueezyApiClient> apiClientProvider;

  private final a_2<AuthRepository> authRepositoryProvider;

  private final a_2<SupabaseClient> supabaseProvider;

  public LemonSqueezyClientWrapper_Factory(a_2<Context> contextProvider,
      a_2<LemonSqueezyApiClient> apiClientProvider,
      a_2<AuthRepository> authRepositoryProvider,
      a_2<SupabaseClient> supabaseProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public LemonSqueezyClientWrapper get() {
    // The four providers are resolved only here, in argument order, and every call builds a new
    // wrapper.
    return newInstance(contextProvider.get(), apiClientProvider.get(), authRepositoryProvider.get(), supabaseProvider.get());
  }

  public static LemonSqueezyClientWrapper_Factory create(a_2<Context> contextProvider,
      a_2<LemonSqueezyApiClient> apiClientProvider,
      a_2<AuthRepository> authRepositoryProvider,
      a_2<SupabaseClient> supabaseProvider) {
    // Creating the factory only stores the providers. None is resolved until get().
    return new LemonSqueezyClientWrapper_Factory(contextProvider, apiClientProvider, authRepositoryProvider, supabaseProvider);
  }

  /**
   * Builds the wrapper directly from ready instances, bypassing the providers.
   */
  public static LemonSqueezyClientWrapper newInstance(Context context,
      LemonSqueezyApiClient apiClient, AuthRepository authRepository,
      SupabaseClient supabase) {
    return new LemonSqueezyClientWrapper(context, apiClient, authRepository, supabase);
  }
}
