package com.veldafen.ai.data.diffusion.repository;

import android.content.Context;

import k8.c_2;

import r8.a_2;

/**
 * Each get() builds a new DiffusionModelRepository from the context the provider returns. This
 * factory keeps no instance of its own.
 */
public final class DiffusionModelRepository_Factory implements c_2 {
  private final a_2 contextProvider;

  public DiffusionModelRepository_Factory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DiffusionModelRepository get() {
    // The cast assumes contextProvider yields a Context. Any other type fails here with a
    // ClassCastException.
    return newInstance((Context) contextProvider.get());
  }

  public static DiffusionModelRepository_Factory create(a_2 contextProvider) {
    return new DiffusionModelRepository_Factory(contextProvider);
  }

  public static DiffusionModelRepository newInstance(Context context) {
    return new DiffusionModelRepository(context);
  }
}
