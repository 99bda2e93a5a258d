package app.engine.config;

/** The companion of EngineConfig; it has no members. */
public final class ConfigCompanion {
    public static final ConfigCompanion INSTANCE = new ConfigCompanion();

    private ConfigCompanion() {
    }
}
