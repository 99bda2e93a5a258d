package app.util

import java.io.IOException

/** Turns a failure into a short message a user can read. */
object ErrorFormatter {
    fun toReadableMessage(error: Throwable): String = when (error) {
        is IOException -> "Network error: ${error.message ?: "could not reach the server."}"
        else -> error.message?.takeIf { it.isNotBlank() } ?: error::class.java.simpleName
    }
}
