/*
 * Abstract contract for the application-wide component, implemented by SingletonCImpl. It joins
 * the application injector, the entry point that builds activity-retained components, and Hilt's
 * SingletonComponent type.
 */
package com.veldafen.ai;

import dagger.hilt.components.SingletonComponent;

import java.util.Set;

/**
 * Singleton component.
 */
public abstract class LocalAiApplication_HiltComponents$SingletonC implements ApplicationInjector, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, SingletonComponent, dagger.hilt.internal.GeneratedComponent {
    /**
     * Raw Set type; SingletonCImpl narrows it to Set<Boolean> and returns an empty set.
     */
    public abstract Set getDisableFragmentGetContextFix();

    @Override
    public abstract void injectLocalAiApplication(LocalAiApplication localAiApplication);

    @Override
    public abstract dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder();

    /**
     * Its builder builds a ServiceCImpl, which injects nothing.
     */
    public abstract dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder();
}
