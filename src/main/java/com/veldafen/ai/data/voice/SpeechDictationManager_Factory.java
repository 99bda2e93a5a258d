package com.veldafen.ai.data.voice;

import android.content.Context;

import dagger.internal.Factory;

import r8.a_2;

public final class SpeechDictationManager_Factory implements Factory {
    private final a_2 contextProvider;
    private final a_2 offlineVoiceControllerProvider;

    /**
     * The first provider must yield a Context and the second an OfflineVoiceController, because
     * get() casts them in that order.
     */
    public SpeechDictationManager_Factory(a_2 provider, a_2 provider2) {
        this.contextProvider = provider;
        this.offlineVoiceControllerProvider = provider2;
    }

    public static SpeechDictationManager_Factory create(a_2 provider, a_2 provider2) {
        return new SpeechDictationManager_Factory(provider, provider2);
    }

    public static SpeechDictationManager newInstance(Context context, OfflineVoiceController offlineVoiceController) {
        return new SpeechDictationManager(context, offlineVoiceController);
    }

    @Override
    public SpeechDictationManager get() {
        return newInstance((Context) this.contextProvider.get(), (OfflineVoiceController) this.offlineVoiceControllerProvider.get());
    }
}
