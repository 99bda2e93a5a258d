package com.veldafen.ai;

import dagger.hilt.components.SingletonComponent;

import java.util.Set;

/**
 * Singleton component.
 */
public abstract class LocalAiApplication_HiltComponents$SingletonC implements ApplicationInjector, h8.c_2, SingletonComponent, j8.a_2 {
    /**
     * Returns an empty set in SingletonCImpl.
     */
    public abstract Set getDisableFragmentGetContextFix();

    @Override
    public abstract void injectLocalAiApplication(LocalAiApplication localAiApplication);

    @Override
    public abstract f8.a_2 retainedComponentBuilder();

    /**
     * Implemented in SingletonCImpl by a c0_2, not a ServiceCImpl.
     */
    public abstract f8.b_2 serviceComponentBuilder();
}
