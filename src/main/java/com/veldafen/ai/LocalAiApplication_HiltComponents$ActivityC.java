package com.veldafen.ai;

/**
 * Activity component.
 */
public abstract class LocalAiApplication_HiltComponents$ActivityC implements ActivityComponentMarker, g8.a_2, g8.g_2, j8.a_2 {
}
