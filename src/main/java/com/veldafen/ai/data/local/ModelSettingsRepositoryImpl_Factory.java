/*
 * Builds ModelSettingsRepositoryImpl for Dagger: get resolves the DAO from the stored provider on
 * each call and passes it to newInstance, so every call yields a new repository.
 */
package com.veldafen.ai.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelSettingsRepositoryImpl_Factory implements Factory {
    /**
     * Raw provider whose result get casts to ModelSettingsDao.
     */
    private final Provider daoProvider;

    public ModelSettingsRepositoryImpl_Factory(Provider daoProvider) {
        this.daoProvider = daoProvider;
    }

    public static ModelSettingsRepositoryImpl_Factory create(Provider daoProvider) {
        return new ModelSettingsRepositoryImpl_Factory(daoProvider);
    }

    public static ModelSettingsRepositoryImpl newInstance(ModelSettingsDao modelSettingsDao) {
        return new ModelSettingsRepositoryImpl(modelSettingsDao);
    }

    @Override
    public ModelSettingsRepositoryImpl get() {
        return newInstance((ModelSettingsDao) this.daoProvider.get());
    }
}
