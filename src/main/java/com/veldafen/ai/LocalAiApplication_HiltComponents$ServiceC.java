package com.veldafen.ai;

/**
 * Service component.
 */
public abstract class LocalAiApplication_HiltComponents$ServiceC implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent {
}
