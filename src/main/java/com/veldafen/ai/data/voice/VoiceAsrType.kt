/*
 * Names the two speech recognition model kinds a definition can declare.
 */
package com.veldafen.ai.data.voice

enum class VoiceAsrType { SENSE_VOICE, WHISPER }
