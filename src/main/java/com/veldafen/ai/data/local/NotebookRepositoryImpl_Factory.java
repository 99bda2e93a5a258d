/*
 * Builds NotebookRepositoryImpl for Dagger from two providers: get asks both for a Context and a
 * SyncTombstoneDao on each call and passes them to newInstance, which constructs a new repository
 * every time.
 */
package com.veldafen.ai.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotebookRepositoryImpl_Factory implements Factory {
    private final Provider contextProvider;
    private final Provider syncTombstoneDaoProvider;

    public NotebookRepositoryImpl_Factory(Provider contextProvider, Provider syncTombstoneDaoProvider) {
        this.contextProvider = contextProvider;
        this.syncTombstoneDaoProvider = syncTombstoneDaoProvider;
    }

    public static NotebookRepositoryImpl_Factory create(Provider contextProvider, Provider syncTombstoneDaoProvider) {
        return new NotebookRepositoryImpl_Factory(contextProvider, syncTombstoneDaoProvider);
    }

    /**
     * Static entry that takes ready dependencies directly, bypassing the providers; its argument
     * order matches the repository constructor.
     */
    public static NotebookRepositoryImpl newInstance(Context context, SyncTombstoneDao syncTombstoneDao) {
        return new NotebookRepositoryImpl(context, syncTombstoneDao);
    }

    @Override
    public NotebookRepositoryImpl get() {
        return newInstance((Context) this.contextProvider.get(), (SyncTombstoneDao) this.syncTombstoneDaoProvider.get());
    }
}
