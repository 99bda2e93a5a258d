package app.engine.plugin;

/** The companion of PluginEntry; it has no members. */
public final class PluginCompanion {
}
