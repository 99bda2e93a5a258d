package app.engine.plugin;

import ae.a_2;

import he.d_2;
import he.e_2;

public final class PluginRegistrar implements e_2, yd.a_2 {
    public static final RegistrarCompanion Companion = new RegistrarCompanion();

    @Override
    public final void a(d_2 pluginHost) {
        // Each call builds a new handler, so calling a again adds another one.
        a_2 actionHandler = new a_2(1);
        pluginHost.b.add(actionHandler);
    }
}
