/*
 * Holds the dispatcher it was built with and a coroutine scope for font loading. The scope's
 * context joins the shared exception handler, the TextContextHolder and DispatcherHolder instances
 * and a new CoroutineScope2.
 */
package app.compose.data;

import app.text2.TextContextHolder;
import concurrent.CoroutineLauncher;
import concurrent.CoroutineScope2;
import concurrent.ExceptionHandlerKey;
import continuations.Cancellable;
import coroutine.DispatcherHolder;
import scopes.CoroutineScope;

public final class FontLoadScope {
    public static final FontLoadScopeCompanion Companion = new FontLoadScopeCompanion();
    /**
     * One handler is shared by every scope, and it drops each failure reported to it.
     */
    public static final FontExceptionHandler exceptionHandler = new FontExceptionHandler(ExceptionHandlerKey.key);
    public final Cancellable dispatcher;
    public final CoroutineScope scope;

    public FontLoadScope(Cancellable cancellable) {
        this.dispatcher = cancellable;
        this.scope = CoroutineLauncher.createScope(exceptionHandler.plus(TextContextHolder.instance).plus(DispatcherHolder.instance).plus(new CoroutineScope2(null)));
    }
}
