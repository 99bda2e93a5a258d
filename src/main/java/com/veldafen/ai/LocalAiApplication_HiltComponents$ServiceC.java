package com.veldafen.ai;

/**
 * Service component.
 */
public abstract class LocalAiApplication_HiltComponents$ServiceC implements dagger.hilt.internal.GeneratedComponent {
}
