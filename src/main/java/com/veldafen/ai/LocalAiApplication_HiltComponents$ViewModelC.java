package com.veldafen.ai;

/**
 * ViewModel component.
 */
public abstract class LocalAiApplication_HiltComponents$ViewModelC implements d8.b_2, g8.e_2, j8.a_2 {
}
