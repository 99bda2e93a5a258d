/*
 * Holds a pack's install status, progress and error, starting uninstalled with defaultVoicePack
 * selected.
 */
package com.veldafen.ai.data.voice

data class VoicePackState(
    val status: VoicePackStatus = VoicePackStatus.NOT_INSTALLED,
    val progress: Float = 0f,
    val error: String? = null,
    val selectedPack: VoicePackDefinition = defaultVoicePack,
)
