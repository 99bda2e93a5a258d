package app.engine.plugin;

/** The companion of PluginRegistrar; it has no members. */
public final class RegistrarCompanion {
}
