package com.veldafen.ai;

import dagger.hilt.components.SingletonComponent;

import java.util.Set;

/**
 * Singleton component.
 */
public abstract class LocalAiApplication_HiltComponents$SingletonC implements ApplicationInjector, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, SingletonComponent, dagger.hilt.internal.GeneratedComponent {
    /**
     * Returns an empty set in SingletonCImpl.
     */
    public abstract Set getDisableFragmentGetContextFix();

    @Override
    public abstract void injectLocalAiApplication(LocalAiApplication localAiApplication);

    @Override
    public abstract dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder();

    /**
     * Implemented in SingletonCImpl by a c0_2, not a ServiceCImpl.
     */
    public abstract dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder();
}
