/*
 * Log record that carries only a marker copied from the logger.
 */
package app.logging;

import me.b_2;

public final class LogRecord {
    public b_2 marker;
}
