package com.veldafen.ai;

/**
 * ViewModel component.
 */
public abstract class LocalAiApplication_HiltComponents$ViewModelC implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
