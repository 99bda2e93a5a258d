package com.veldafen.ai.data.local;

import android.content.Context;

import k8.c_2;

import r8.a_2;

/**
 * Every get call builds a new DocumentTextExtractor from the Context the provider supplies.
 */
public final class DocumentTextExtractor_Factory implements c_2<DocumentTextExtractor> {
  private final a_2<Context> contextProvider;

  public DocumentTextExtractor_Factory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DocumentTextExtractor get() {
    return newInstance(contextProvider.get());
  }

  public static DocumentTextExtractor_Factory create(a_2<Context> contextProvider) {
    return new DocumentTextExtractor_Factory(contextProvider);
  }

  /**
   * Lets a caller pass a Context directly, without going through a provider.
   */
  public static DocumentTextExtractor newInstance(Context context) {
    return new DocumentTextExtractor(context);
  }
}
