package com.veldafen.ai.data.local;

import android.content.Context;

import k8.c_2;

import r8.a_2;

/**
 * Both dependencies are fetched at each get call, and every call builds a fresh
 * DocumentAttachmentStore.
 */
public final class DocumentAttachmentStore_Factory implements c_2<DocumentAttachmentStore> {
  private final a_2<Context> contextProvider;

  private final a_2<DocumentTextExtractor> extractorProvider;

  public DocumentAttachmentStore_Factory(a_2<Context> contextProvider,
      a_2<DocumentTextExtractor> extractorProvider) {
    this.contextProvider = contextProvider;
    this.extractorProvider = extractorProvider;
  }

  @Override
  public DocumentAttachmentStore get() {
    return newInstance(contextProvider.get(), extractorProvider.get());
  }

  public static DocumentAttachmentStore_Factory create(a_2<Context> contextProvider,
      a_2<DocumentTextExtractor> extractorProvider) {
    return new DocumentAttachmentStore_Factory(contextProvider, extractorProvider);
  }

  /**
   * Argument order is context then extractor, the same as the DocumentAttachmentStore constructor.
   */
  public static DocumentAttachmentStore newInstance(Context context,
      DocumentTextExtractor extractor) {
    return new DocumentAttachmentStore(context, extractor);
  }
}
