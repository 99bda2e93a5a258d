/*
 * Holds the file locations that paths() resolves for one installed pack. asrDecoder and vadModel
 * may be null.
 */
package com.veldafen.ai.data.voice

import java.io.File

data class OfflineVoicePaths(
    val asrType: VoiceAsrType,
    val asrLanguage: String,
    val asrEncoder: File,
    val asrDecoder: File?,
    val asrTokens: File,
    val ttsModel: File,
    val ttsTokens: File,
    val ttsDataDir: File,
    val vadModel: File?,
)
