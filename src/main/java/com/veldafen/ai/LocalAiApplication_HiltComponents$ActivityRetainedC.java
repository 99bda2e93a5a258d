package com.veldafen.ai;

/**
 * Activity-retained component.
 */
public abstract class LocalAiApplication_HiltComponents$ActivityRetainedC implements d8.a_2, h8.a_2, h8.e_2, j8.a_2 {
}
