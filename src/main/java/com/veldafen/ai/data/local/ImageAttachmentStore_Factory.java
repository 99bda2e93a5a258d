/*
 * A Dagger factory that builds an ImageAttachmentStore from a Context taken from an injected
 * Provider. Each get() call fetches the Context and runs the constructor, so every call returns a
 * new instance.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageAttachmentStore_Factory implements Factory {
  private final Provider contextProvider;

  public ImageAttachmentStore_Factory(Provider provider) {
    this.contextProvider = provider;
  }

  public static ImageAttachmentStore_Factory create(Provider provider) {
    return new ImageAttachmentStore_Factory(provider);
  }

  public static ImageAttachmentStore newInstance(Context context) {
    return new ImageAttachmentStore(context);
  }

  @Override
  public ImageAttachmentStore get() {
    // The raw Provider result is cast to Context here, so a provider that yields any other type
    // fails with a ClassCastException.
    return newInstance((Context) this.contextProvider.get());
  }
}
