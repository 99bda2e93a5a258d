package com.veldafen.ai;

/**
 * Fragment-scoped component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$FragmentCImpl extends LocalAiApplication_HiltComponents$FragmentC {
}
