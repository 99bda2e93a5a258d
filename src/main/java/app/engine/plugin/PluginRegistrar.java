package app.engine.plugin;

import ae.a_2;

import org.commonmark.parser.Parser;
import org.commonmark.parser.Parser.ParserExtension;

public final class PluginRegistrar implements ParserExtension, org.commonmark.Extension {
    public static final RegistrarCompanion Companion = new RegistrarCompanion();

    @Override
    public final void extend(Parser.Builder pluginHost) {
        // Each call builds a new handler, so calling extend again adds another one.
        a_2 actionHandler = new a_2(1);
        pluginHost.customDelimiterProcessor(actionHandler);
    }
}
