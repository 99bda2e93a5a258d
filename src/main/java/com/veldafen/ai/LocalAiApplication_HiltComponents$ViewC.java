package com.veldafen.ai;

/**
 * View component.
 */
public abstract class LocalAiApplication_HiltComponents$ViewC implements j8.a_2 {
}
