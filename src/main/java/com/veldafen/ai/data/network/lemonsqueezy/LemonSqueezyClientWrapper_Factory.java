/*
 * Supplies LemonSqueezyClientWrapper instances for Dagger from four providers: a Context, a
 * LemonSqueezyApiClient, an AuthRepository and a SupabaseClient. get resolves every provider on
 * each call and hands the results to newInstance, which calls the constructor directly; create
 * only wraps the providers in a new factory.
 */
package com.veldafen.ai.data.network.lemonsqueezy;

import android.content.Context;

import app.sync.AuthRepository;

import io.github.jan.supabase.SupabaseClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LemonSqueezyClientWrapper_Factory implements Factory<LemonSqueezyClientWrapper> {
  private final Provider<Context> contextProvider;

  private final Provider<LemonSqueezyApiClient> apiClientProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SupabaseClient> supabaseProvider;

  public LemonSqueezyClientWrapper_Factory(Provider<Context> contextProvider,
      Provider<LemonSqueezyApiClient> apiClientProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SupabaseClient> supabaseProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public LemonSqueezyClientWrapper get() {
    // Providers are resolved in constructor-argument order and a new wrapper is built per call;
    // any sharing of the dependencies comes from the providers themselves.
    return newInstance(contextProvider.get(), apiClientProvider.get(), authRepositoryProvider.get(), supabaseProvider.get());
  }

  public static LemonSqueezyClientWrapper_Factory create(Provider<Context> contextProvider,
      Provider<LemonSqueezyApiClient> apiClientProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SupabaseClient> supabaseProvider) {
    return new LemonSqueezyClientWrapper_Factory(contextProvider, apiClientProvider, authRepositoryProvider, supabaseProvider);
  }

  /**
   * Static, so a caller that already holds the four dependencies can build a wrapper without
   * providers; argument order must match the constructor.
   */
  public static LemonSqueezyClientWrapper newInstance(Context context,
      LemonSqueezyApiClient apiClient, AuthRepository authRepository,
      SupabaseClient supabase) {
    return new LemonSqueezyClientWrapper(context, apiClient, authRepository, supabase);
  }
}
