/*
 * Creates a new RetainedLifecycleImpl on every get(). ActivityRetainedCImpl wraps this provider in
 * DoubleCheck, so each retained component sees only one.
 */
package com.veldafen.ai;

/**
 * Provider for the retained component's state holder.
 */
public final class SavedStateHolderProvider implements dagger.internal.Provider<dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl> {
  @Override
  public final dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl get() {
    return new dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl();
  }
}
