package com.veldafen.ai.data.voice

private const val ASR_RELEASE = "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models"

/**
 * SenseVoice runs as a single model, so requiredFiles lists only the model and its tokens.
 */
private val SenseVoiceEnglishAsr = VoiceAsrDefinition(
    type = VoiceAsrType.SENSE_VOICE,
    directoryName = "sherpa-onnx-sense-voice-zh-en-ja-ko-yue-int8-2025-09-09",
    encoderFile = "model.int8.onnx",
    decoderFile = "",
    tokenFile = "tokens.txt",
    downloadSizeBytes = 165_783_878,
    sha256 = "7305f7905bfcf77fa0b39388a313f3da35c68d971661a65475b56fb2162c8e63",
    requiredFiles = listOf("model.int8.onnx", "tokens.txt"),
)

/**
 * The multilingual Whisper model serves every pack that is not English.
 */
private val WhisperMultilingualAsr = VoiceAsrDefinition(
    type = VoiceAsrType.WHISPER,
    directoryName = "sherpa-onnx-whisper-base",
    encoderFile = "base-encoder.int8.onnx",
    decoderFile = "base-decoder.int8.onnx",
    tokenFile = "base-tokens.txt",
    downloadSizeBytes = 207_557_382,
    sha256 = "911b2083efd7c0dca2ac3b358b75222660dc09fb716d64fbfc417ba6c99ff3de",
    requiredFiles = listOf(
        "base-encoder.int8.onnx",
        "base-decoder.int8.onnx",
        "base-tokens.txt",
    ),
)

private const val TTS_RELEASE = "https://github.com/k2-fsa/sherpa-onnx/releases/download/tts-models"

/**
 * One VAD model is shared by all voice packs.
 */
internal val SileroVad = VoiceVadDefinition(
    fileName = "silero_vad_v5.onnx",
    downloadSizeBytes = 2_313_101,
    sha256 = "6b99cbfd39246b6706f98ec13c7c50c6b299181f2474fa05cbc8046acc274396",
)

/**
 * Both English packs share the same SenseVoice definition, so editing it affects both.
 */
val VoicePacks: List<VoicePackDefinition> = listOf(
    VoicePackDefinition("en_us_amy", "English (US)", "en", "Nova",
        SenseVoiceEnglishAsr, "vits-piper-en_US-amy-low", "en_US-amy-low.onnx", 67_095_344,
        "c70f5284a09a7fd4ed203b39b2ff51cac1432b422b852eb647b481dade3cf639"),
    VoicePackDefinition("en_us_kathleen", "English (US)", "en", "Celeste",
        SenseVoiceEnglishAsr, "vits-piper-en_US-kathleen-low",
        "en_US-kathleen-low.onnx", 67_118_360,
        "3dd0adaf077e19de32876608c3ac3d4a0a46a6f06310cc7a5633b3b47d762cde"),
    VoicePackDefinition("es_es_davefx", "Spanish (Spain)", "es", "Atlas",
        WhisperMultilingualAsr, "vits-piper-es_ES-davefx-medium", "es_ES-davefx-medium.onnx",
        67_184_952, "a3f6beb54a9cb893279f72978a22f807a4d9fc9c7848157b524d5cc7b7f58b22"),
    VoicePackDefinition("fr_fr_gilles", "French (France)", "fr", "Zephyr",
        WhisperMultilingualAsr, "vits-piper-fr_FR-gilles-low", "fr_FR-gilles-low.onnx", 67_094_350,
        "9f4fdd2650f52638e5d890d330b4ee3a30fc6bb91d6ae6f37e639d0f474bc521"),
    VoicePackDefinition("de_de_eva", "German (Germany)", "de", "Aurora",
        WhisperMultilingualAsr, "vits-piper-de_DE-eva_k-x_low", "de_DE-eva_k-x_low.onnx", 26_521_242,
        "daec8658456d8e5ec714972f2e5a71f8a84d58b974db396f4eaeace0df06455a"),
    VoicePackDefinition("pt_br_faber", "Portuguese (Brazil)", "pt", "Helios",
        WhisperMultilingualAsr, "vits-piper-pt_BR-faber-medium", "pt_BR-faber-medium.onnx",
        67_183_065, "2227dadddfb3a2bad805d32dbace7dd4ff48053b32889dcf60d301ebac062a44"),
)

/**
 * The default is whichever pack is listed first, so reordering VoicePacks changes it. first()
 * throws if the list is empty.
 */
val DefaultVoicePack: VoicePackDefinition = VoicePacks.first()
