package com.veldafen.ai.data.network.lemonsqueezy

import android.util.Log

object LemonSqueezyLogger {
    /**
     * Volatile so a receiver set on one thread is seen by loggers on other threads.
     */
    @Volatile
    var testLogReceiver: ((Int, String, String, Throwable?) -> Unit)? = null

    /*
     * Logs an error message.
     *
     * @param tag The log tag.
     * @param message The error message.
     * @param throwable An optional throwable to attach.
     */
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        // The receiver runs first, so it sees every message even when android.util.Log throws.
        // runCatching keeps logging failures from reaching callers.
        testLogReceiver?.invoke(Log.ERROR, tag, message, throwable)
        runCatching { Log.e(tag, message, throwable) }
    }

    /*
     * Logs an informational message.
     *
     * @param tag The log tag.
     * @param message The info message.
     */
    fun i(tag: String, message: String) {
        testLogReceiver?.invoke(Log.INFO, tag, message, null)
        runCatching { Log.i(tag, message) }
    }

    /*
     * Logs a warning message.
     *
     * @param tag The log tag.
     * @param message The warning message.
     * @param throwable An optional throwable to attach.
     */
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        testLogReceiver?.invoke(Log.WARN, tag, message, throwable)
        runCatching { Log.w(tag, message, throwable) }
    }
}
