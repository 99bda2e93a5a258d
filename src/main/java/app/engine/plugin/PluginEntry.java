/*
 * Empty commonmark CustomNode whose Companion is a shared PluginCompanion.
 */
package app.engine.plugin;

import org.commonmark.node.CustomNode;

public final class PluginEntry extends CustomNode {
    public static final PluginCompanion Companion = new PluginCompanion();
}
