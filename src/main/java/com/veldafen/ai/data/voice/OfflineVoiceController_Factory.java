/*
 * Dagger factory that builds an OfflineVoiceController from a Context and an
 * OfflineVoicePackManager, taking one value from each of its two providers on every get call, so
 * each call creates a new controller.
 */
package com.veldafen.ai.data.voice;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineVoiceController_Factory implements Factory {
    private final Provider contextProvider;
    private final Provider packManagerProvider;

    /**
     * Providers are positional: the first must supply the Context and the second the
     * OfflineVoicePackManager, since get casts them in that order.
     */
    public OfflineVoiceController_Factory(Provider provider, Provider provider2) {
        this.contextProvider = provider;
        this.packManagerProvider = provider2;
    }

    public static OfflineVoiceController_Factory create(Provider provider, Provider provider2) {
        return new OfflineVoiceController_Factory(provider, provider2);
    }

    public static OfflineVoiceController newInstance(Context context, OfflineVoicePackManager packManager) {
        return new OfflineVoiceController(context, packManager);
    }

    @Override
    public OfflineVoiceController get() {
        return newInstance((Context) this.contextProvider.get(), (OfflineVoicePackManager) this.packManagerProvider.get());
    }
}
