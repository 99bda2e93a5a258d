/*
 * Dagger factory that builds a DocumentAttachmentStore from a Context and a DocumentTextExtractor.
 * Every get pulls both dependencies from their providers and passes them to newInstance. The same
 * static method can be called directly when both dependencies are already at hand.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DocumentAttachmentStore_Factory implements Factory<DocumentAttachmentStore> {
  private final Provider<Context> contextProvider;

  private final Provider<DocumentTextExtractor> extractorProvider;

  public DocumentAttachmentStore_Factory(Provider<Context> contextProvider,
      Provider<DocumentTextExtractor> extractorProvider) {
    this.contextProvider = contextProvider;
    this.extractorProvider = extractorProvider;
  }

  @Override
  public DocumentAttachmentStore get() {
    // The context is fetched before the extractor, matching the constructor's parameter order;
    // each call yields a new store.
    return newInstance(contextProvider.get(), extractorProvider.get());
  }

  public static DocumentAttachmentStore_Factory create(Provider<Context> contextProvider,
      Provider<DocumentTextExtractor> extractorProvider) {
    return new DocumentAttachmentStore_Factory(contextProvider, extractorProvider);
  }

  public static DocumentAttachmentStore newInstance(Context context,
      DocumentTextExtractor extractor) {
    return new DocumentAttachmentStore(context, extractor);
  }
}
