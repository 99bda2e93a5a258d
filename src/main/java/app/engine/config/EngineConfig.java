/*
 * Interface whose Companion constant is the shared ConfigCompanion instance.
 */
package app.engine.config;

public interface EngineConfig {
    public static final ConfigCompanion Companion = ConfigCompanion.INSTANCE;
}
