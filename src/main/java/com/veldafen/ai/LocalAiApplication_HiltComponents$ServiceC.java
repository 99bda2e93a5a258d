package com.veldafen.ai;

/**
 * Service component.
 */
public abstract class LocalAiApplication_HiltComponents$ServiceC implements j8.a_2 {
}
