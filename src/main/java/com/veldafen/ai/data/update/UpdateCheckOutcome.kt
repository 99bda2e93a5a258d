package com.veldafen.ai.data.update

/** What one query of the releases endpoint came to (see [AppUpdateManagerImpl.queryUpdateManifest]). */
sealed class UpdateCheckOutcome {
    /** Not queried: the last check is within the cooldown. */
    data object Skipped : UpdateCheckOutcome()

    /** The server answered 304: the releases are unchanged since the last check. */
    data object Cooldown : UpdateCheckOutcome()

    data class Failure(val error: Throwable) : UpdateCheckOutcome()

    /** The releases JSON as the server sent it. */
    data class Available(val jsonString: String) : UpdateCheckOutcome()
}
