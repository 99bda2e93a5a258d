package com.veldafen.ai;

/**
 * Contract for injecting application dependencies.
 */
public interface ApplicationInjector {
  /**
   * Injects dependencies into the LocalAiApplication instance.
   * Called from InjectableApplication.onCreate().
   */
  void injectLocalAiApplication(LocalAiApplication localAiApplication);
}
