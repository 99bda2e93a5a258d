package com.veldafen.ai;

/**
 * View-with-fragment component.
 */
public abstract class LocalAiApplication_HiltComponents$ViewWithFragmentC implements dagger.hilt.internal.GeneratedComponent {
}
