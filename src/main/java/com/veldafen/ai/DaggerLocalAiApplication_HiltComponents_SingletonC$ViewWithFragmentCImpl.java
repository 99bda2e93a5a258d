package com.veldafen.ai;

/**
 * View-with-fragment component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ViewWithFragmentCImpl extends LocalAiApplication_HiltComponents$ViewWithFragmentC {
}
