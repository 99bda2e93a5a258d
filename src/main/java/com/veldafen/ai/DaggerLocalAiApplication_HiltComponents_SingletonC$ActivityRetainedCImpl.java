/*
 * Activity-retained component: it holds the singleton component, hands out its retained lifecycle,
 * and creates mode-0 ActivityComponentFactory instances that carry this component into each
 * activity component. The lifecycle comes from a DoubleCheck provider around
 * SavedStateHolderProvider, so every getActivityRetainedLifecycle() call on one instance returns
 * the same RetainedLifecycleImpl.
 */
package com.veldafen.ai;

/**
 * Activity-retained component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl extends LocalAiApplication_HiltComponents$ActivityRetainedC {
    /**
     * Self-reference passed to each factory, so every activity component built from here shares
     * this retained component.
     */
    public final DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedComponent = this;

    public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent;

    public final dagger.internal.Provider<dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl> savedStateHolderProvider;

    public DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl(
            DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
        // The provider is created once per retained component; getActivityRetainedLifecycle() always reads it through this
        // field.
        this.savedStateHolderProvider =
                dagger.internal.DoubleCheck.provider(new SavedStateHolderProvider());
    }

    @Override
    public final dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl getActivityRetainedLifecycle() {
        return savedStateHolderProvider.get();
    }

    /**
     * Returns a factory in activity mode.
     */
    @Override
    public final ActivityComponentFactory activityComponentBuilder() {
        // Mode 0 stores this component in the factory's retained field, and the factory's build()
        // casts it back from there.
        return new ActivityComponentFactory(singletonComponent, activityRetainedComponent, 0);
    }
}
