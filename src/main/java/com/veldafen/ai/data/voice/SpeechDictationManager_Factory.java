/*
 * Dagger factory that builds a SpeechDictationManager from a Context and an
 * OfflineVoiceController. On every get call it takes one value from each of its two providers and
 * constructs a new manager.
 */
package com.veldafen.ai.data.voice;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpeechDictationManager_Factory implements Factory {
    private final Provider contextProvider;
    private final Provider offlineVoiceControllerProvider;

    /**
     * The first provider must yield the Context and the second the OfflineVoiceController;
     * swapping them makes the casts in get fail.
     */
    public SpeechDictationManager_Factory(Provider provider, Provider provider2) {
        this.contextProvider = provider;
        this.offlineVoiceControllerProvider = provider2;
    }

    public static SpeechDictationManager_Factory create(Provider provider, Provider provider2) {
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
