/*
 * Possible outcomes of an update check, where only Available carries update details and only Error
 * carries a message.
 */
package com.veldafen.ai.domain.model

sealed interface UpdateCheckState {
    data object Idle : UpdateCheckState
    data object Checking : UpdateCheckState
    data class Available(val info: AppUpdateInfo) : UpdateCheckState
    data object UpToDate : UpdateCheckState
    data class Error(val message: String) : UpdateCheckState
}
