package com.veldafen.ai;

/**
 * Fragment component.
 */
public abstract class LocalAiApplication_HiltComponents$FragmentC implements dagger.hilt.internal.GeneratedComponent {
}
