/*
 * Serializable backup record of a saved message; all three fields are required.
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

@Serializable
data class SavedMessageBackupItem(
    val chat_title: String,
    val role: String,
    val text: String
)
