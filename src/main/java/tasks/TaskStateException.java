/*
 * Unchecked IllegalStateException subtype with a message constructor, a message-plus-cause
 * constructor, and a DEFAULT_CODE constant of 0.
 */
package tasks;

public final class TaskStateException extends IllegalStateException {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    public TaskStateException(String message) {
        super(message);
    }

    public TaskStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
