package com.veldafen.ai.data.voice;

import android.content.Context;

import client.VoiceClient;

import dagger.internal.Factory;

import r8.a_2;

public final class OfflineVoicePackManager_Factory implements Factory {
    private final a_2 clientProvider;
    private final a_2 contextProvider;

    /**
     * The first provider is the Context and the second the VoiceClient, unlike the field order;
     * swapping them makes the casts in get() fail.
     */
    public OfflineVoicePackManager_Factory(a_2 provider, a_2 provider2) {
        this.contextProvider = provider;
        this.clientProvider = provider2;
    }

    public static OfflineVoicePackManager_Factory create(a_2 provider, a_2 provider2) {
        return new OfflineVoicePackManager_Factory(provider, provider2);
    }

    public static OfflineVoicePackManager newInstance(Context context, VoiceClient client) {
        return new OfflineVoicePackManager(context, client);
    }

    @Override
    public OfflineVoicePackManager get() {
        return newInstance((Context) this.contextProvider.get(), (VoiceClient) this.clientProvider.get());
    }
}
