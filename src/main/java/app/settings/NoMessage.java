/*
 * Singleton settings state that carries no message to show.
 */
package app.settings;

public final class NoMessage implements SettingsState {
    public static final NoMessage INSTANCE = new NoMessage();
}
