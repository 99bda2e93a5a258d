package com.veldafen.ai;

/**
 * Provider for the retained component's state holder.
 */
public final class SavedStateHolderProvider implements k8.c_2 {
  @Override
  public final Object get() {
    // A new instance on every call; this provider keeps none.
    return new g8.h();
  }
}
