/*
 * Dagger factory that builds a SavedMessagesRepositoryImpl around a SavedMessageDao taken from its
 * Provider at get() time.
 */
package com.veldafen.ai.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SavedMessagesRepositoryImpl_Factory implements Factory<SavedMessagesRepositoryImpl> {
    private final Provider<SavedMessageDao> daoProvider;

    public SavedMessagesRepositoryImpl_Factory(Provider<SavedMessageDao> provider) {
        this.daoProvider = provider;
    }

    public static SavedMessagesRepositoryImpl_Factory create(Provider<SavedMessageDao> provider) {
        return new SavedMessagesRepositoryImpl_Factory(provider);
    }

    public static SavedMessagesRepositoryImpl newInstance(SavedMessageDao savedMessageDao) {
        return new SavedMessagesRepositoryImpl(savedMessageDao);
    }

    @Override // javax.inject.Provider
    public SavedMessagesRepositoryImpl get() {
        return newInstance(this.daoProvider.get());
    }
}
