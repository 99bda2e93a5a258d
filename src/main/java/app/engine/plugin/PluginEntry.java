package app.engine.plugin;

import ge.g_2;

public final class PluginEntry extends g_2 {
    /**
     * Created once when the class initializes and shared by all users.
     */
    public static final PluginCompanion Companion = new PluginCompanion();
}
