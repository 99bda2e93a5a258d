package com.veldafen.ai.data.voice

import android.content.Context
import java.io.File
import java.io.RandomAccessFile

/** Lays out an installed voice pack the way OfflineVoicePackManager leaves it (the models are empty files). */
internal object VoiceTestFiles {
    fun installAsr(context: Context, pack: VoicePackDefinition) {
        val asr = File(context.filesDir, "offline_voice/asr/${pack.asr.directory}").apply { mkdirs() }
        listOf(pack.asr.encoderFile, pack.asr.decoderFile, pack.asr.tokensFile).filter { it.isNotEmpty() }
            .forEach { File(asr, it).writeText("model") }
    }

    fun installAll(context: Context, pack: VoicePackDefinition) {
        installAsr(context, pack)
        val tts = File(context.filesDir, "offline_voice/tts/${pack.id}").apply { mkdirs() }
        File(tts, pack.ttsModelFile).writeText("model")
        File(tts, "tokens.txt").writeText("tokens")
        File(tts, "espeak-ng-data").mkdirs()
        File(tts, ".ready").writeText("3")
        val vad = File(context.filesDir, "offline_voice/vad/silero_vad_v5.onnx").apply { parentFile!!.mkdirs() }
        RandomAccessFile(vad, "rw").use { it.setLength(2_313_101) }
    }
}
