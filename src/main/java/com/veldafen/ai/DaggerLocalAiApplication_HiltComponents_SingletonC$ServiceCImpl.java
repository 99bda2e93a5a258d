package com.veldafen.ai;

/**
 * Service-scoped component.
 */
final class DaggerLocalAiApplication_HiltComponents_SingletonC$ServiceCImpl extends LocalAiApplication_HiltComponents$ServiceC {
}
