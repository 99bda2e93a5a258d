/*
 * Enumerates the states a voice pack can be in.
 */
package com.veldafen.ai.data.voice

enum class VoicePackStatus {
    NOT_INSTALLED,
    DOWNLOADING,
    INSTALLING,
    READY,
    ERROR
}
