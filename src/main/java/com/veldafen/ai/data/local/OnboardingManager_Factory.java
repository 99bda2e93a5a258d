/*
 * Builds OnboardingManager for Dagger: get pulls a Context from the stored provider and constructs
 * a new manager with it on each call.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingManager_Factory implements Factory {
    private final Provider contextProvider;

    public OnboardingManager_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static OnboardingManager_Factory create(Provider contextProvider) {
        return new OnboardingManager_Factory(contextProvider);
    }

    /**
     * Used by get, and callable directly when a Context is already at hand, without going through
     * a provider.
     */
    public static OnboardingManager newInstance(Context context) {
        return new OnboardingManager(context);
    }

    @Override
    public OnboardingManager get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
