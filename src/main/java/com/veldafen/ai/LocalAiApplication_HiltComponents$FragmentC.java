package com.veldafen.ai;

/**
 * Fragment component.
 */
public abstract class LocalAiApplication_HiltComponents$FragmentC implements j8.a_2 {
}
