/*
 * Builds PersonalityPreferences for Dagger: get pulls a Context from the stored provider and
 * constructs a new instance with it on each call.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonalityPreferences_Factory implements Factory {
    private final Provider contextProvider;

    public PersonalityPreferences_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PersonalityPreferences_Factory create(Provider contextProvider) {
        return new PersonalityPreferences_Factory(contextProvider);
    }

    /**
     * Used by get, and callable directly when a Context is already at hand, without going through
     * a provider.
     */
    public static PersonalityPreferences newInstance(Context context) {
        return new PersonalityPreferences(context);
    }

    @Override
    public PersonalityPreferences get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
