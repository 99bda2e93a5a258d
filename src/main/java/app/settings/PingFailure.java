/*
 * Stateless result of a failed ping; one shared instance stands for every failure.
 */
package app.settings;

public final class PingFailure extends SettingOptions {
    public static final PingFailure INSTANCE = new PingFailure();
}
