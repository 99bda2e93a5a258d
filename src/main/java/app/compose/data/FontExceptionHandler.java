/*
 * Coroutine context element, registered under the key given to its constructor, whose
 * handleException does nothing, so any exception reported to it is dropped.
 */
package app.compose.data;

import concurrent.ExceptionHandler;
import coroutine.ContextElementBase;
import coroutine.ContextKey;
import coroutine.CoroutineContext2;

public final class FontExceptionHandler extends ContextElementBase implements ExceptionHandler {
    @Override
    public final void handleException(CoroutineContext2 context, Throwable exception) {
    }

    public FontExceptionHandler(ContextKey contextKey) {
        super(contextKey);
    }
}
