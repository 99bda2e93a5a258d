package com.veldafen.ai.data.voice

/**
 * Private at top level, so the name stays file-private and cannot clash with other TAG constants.
 */
private const val TAG = "SpeechDictationManager"
