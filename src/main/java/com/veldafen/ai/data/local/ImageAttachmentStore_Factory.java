package com.veldafen.ai.data.local;

import android.content.Context;

import k8.c_2;

import r8.a_2;

public final class ImageAttachmentStore_Factory implements c_2 {
  private final a_2 contextProvider;

  public ImageAttachmentStore_Factory(a_2 provider) {
    this.contextProvider = provider;
  }

  public static ImageAttachmentStore_Factory create(a_2 provider) {
    return new ImageAttachmentStore_Factory(provider);
  }

  public static ImageAttachmentStore newInstance(Context context) {
    return new ImageAttachmentStore(context);
  }

  /**
   * Each call builds a new ImageAttachmentStore, so sharing one instance is up to the caller. The
   * cast throws ClassCastException if the provider yields something other than a Context.
   */
  @Override
  public ImageAttachmentStore get() {
    return newInstance((Context) this.contextProvider.get());
  }
}
