/*
 * Live view over a FontLoader. Both the loaded flag and the value are read from the loader on each
 * call, so they follow any later change to it.
 */
package app.compose.data;

import app.ai.tasks.State;

public final class ResolvedFontState implements ResolvedFont, State {
    public final FontLoader loader;

    public ResolvedFontState(FontLoader fontLoader) {
        this.loader = fontLoader;
    }

    @Override // app.compose.data.ResolvedFont
    public final boolean isLoaded() {
        return this.loader.loaded;
    }

    @Override // app.ai.tasks.State
    public final Object getValue() {
        return this.loader.getValue();
    }
}
