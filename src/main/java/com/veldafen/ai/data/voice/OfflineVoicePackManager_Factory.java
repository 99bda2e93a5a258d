package com.veldafen.ai.data.voice;

import android.content.Context;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineVoicePackManager_Factory implements Factory {
    private final Provider clientProvider;
    private final Provider contextProvider;

    /**
     * The first provider is the Context and the second the OkHttpClient, unlike the field order;
     * swapping them makes the casts in get() fail.
     */
    public OfflineVoicePackManager_Factory(Provider provider, Provider provider2) {
        this.contextProvider = provider;
        this.clientProvider = provider2;
    }

    public static OfflineVoicePackManager_Factory create(Provider provider, Provider provider2) {
        return new OfflineVoicePackManager_Factory(provider, provider2);
    }

    public static OfflineVoicePackManager newInstance(Context context, OkHttpClient client) {
        return new OfflineVoicePackManager(context, client);
    }

    @Override
    public OfflineVoicePackManager get() {
        return newInstance((Context) this.contextProvider.get(), (OkHttpClient) this.clientProvider.get());
    }
}
