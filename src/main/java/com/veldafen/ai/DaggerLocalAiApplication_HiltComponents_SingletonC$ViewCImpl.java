package com.veldafen.ai;

/**
 * View-scoped component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ViewCImpl extends LocalAiApplication_HiltComponents$ViewC {
}
