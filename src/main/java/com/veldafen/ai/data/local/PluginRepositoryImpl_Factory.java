/*
 * Dagger factory that builds a PluginRepositoryImpl from a PluginDao and a SyncTombstoneDao, each
 * taken from its Provider only when get() is called.
 */
package com.veldafen.ai.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PluginRepositoryImpl_Factory implements Factory<PluginRepositoryImpl> {
    private final Provider<PluginDao> daoProvider;
    private final Provider<SyncTombstoneDao> syncTombstoneDaoProvider;

    public PluginRepositoryImpl_Factory(Provider<PluginDao> provider, Provider<SyncTombstoneDao> provider2) {
        this.daoProvider = provider;
        this.syncTombstoneDaoProvider = provider2;
    }

    public static PluginRepositoryImpl_Factory create(Provider<PluginDao> provider, Provider<SyncTombstoneDao> provider2) {
        return new PluginRepositoryImpl_Factory(provider, provider2);
    }

    public static PluginRepositoryImpl newInstance(PluginDao pluginDao, SyncTombstoneDao syncTombstoneDao) {
        return new PluginRepositoryImpl(pluginDao, syncTombstoneDao);
    }

    @Override // javax.inject.Provider
    public PluginRepositoryImpl get() {
        return newInstance(this.daoProvider.get(), this.syncTombstoneDaoProvider.get());
    }
}
