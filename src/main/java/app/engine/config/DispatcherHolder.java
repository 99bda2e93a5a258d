/*
 * Holds one shared kotlinx IO dispatcher for blocking work.
 */
package app.engine.config;

import kotlinx.coroutines.Dispatchers;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class DispatcherHolder {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();
}
