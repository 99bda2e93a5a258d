package com.veldafen.ai;

/**
 * Activity-retained component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl extends LocalAiApplication_HiltComponents$ActivityRetainedC {
    public final DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedComponent = this;

    public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent;

    public final k8.c_2 savedStateHolderProvider;

    public DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityRetainedCImpl(
            DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
        // The provider is created once per retained component; a() always reads it through this
        // field.
        this.savedStateHolderProvider =
                k8.b_2.a(new SavedStateHolderProvider());
    }

    @Override
    public final g8.h a() {
        return (g8.h) savedStateHolderProvider.get();
    }

    /**
     * Returns a factory in activity mode.
     */
    @Override
    public final ActivityComponentFactory b() {
        // Mode 0 stores this component so ActivityComponentFactory.build() can cast it back.
        return new ActivityComponentFactory(singletonComponent, activityRetainedComponent, 0);
    }
}
