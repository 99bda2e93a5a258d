/*
 * Resolved font whose value and loaded flag are fixed when it is built. CachingFontResolver keeps
 * such a result in its cache only when the flag is true.
 */
package app.compose.data;

public final class LoadedFont implements ResolvedFont {
    public final boolean loaded;
    public final Object value;

    public LoadedFont(Object value, boolean loaded) {
        this.value = value;
        this.loaded = loaded;
    }

    @Override // app.compose.data.ResolvedFont
    public final boolean isLoaded() {
        return this.loaded;
    }

    @Override // app.ai.tasks.State
    public final Object getValue() {
        return this.value;
    }
}
