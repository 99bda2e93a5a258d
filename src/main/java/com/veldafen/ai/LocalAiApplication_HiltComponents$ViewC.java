package com.veldafen.ai;

/**
 * View component.
 */
public abstract class LocalAiApplication_HiltComponents$ViewC implements dagger.hilt.internal.GeneratedComponent {
}
