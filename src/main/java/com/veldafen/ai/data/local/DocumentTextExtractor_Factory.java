/*
 * Dagger factory that produces a DocumentTextExtractor from a Context provider; each get call
 * builds a new extractor with the context supplied at that moment.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DocumentTextExtractor_Factory implements Factory<DocumentTextExtractor> {
  private final Provider<Context> contextProvider;

  public DocumentTextExtractor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DocumentTextExtractor get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only wraps the constructor, giving callers a static way to build the factory from a provider.
   */
  public static DocumentTextExtractor_Factory create(Provider<Context> contextProvider) {
    return new DocumentTextExtractor_Factory(contextProvider);
  }

  public static DocumentTextExtractor newInstance(Context context) {
    return new DocumentTextExtractor(context);
  }
}
