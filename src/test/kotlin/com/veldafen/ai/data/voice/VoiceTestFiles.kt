/*
 * Writes the on-disk layout of an installed voice pack under filesDir/offline_voice, so tests can
 * use a pack without downloading it, and builds the bzip2 tar archives that the install test
 * serves. installAll calls installAsr first, then adds the TTS directory with its marker file and
 * the VAD model.
 */
package com.veldafen.ai.data.voice

import android.content.Context
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile

/** Lays out an installed voice pack the way OfflineVoicePackManager leaves it (the models are empty files). */
internal object VoiceTestFiles {
    fun installAsr(context: Context, pack: VoicePackDefinition) {
        val asr = File(context.filesDir, "offline_voice/asr/${pack.asr.directory}").apply { mkdirs() }
        // Empty names are skipped, so a pack with no entry for one of these three files gets no
        // file for it.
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
        // setLength makes a file of 2_313_101 bytes without writing data.
        RandomAccessFile(vad, "rw").use { it.setLength(2_313_101) }
    }

    /** A .tar.bz2 holding [files] under [directory], padded to the catalogue's size. */
    fun archive(target: File, directory: String, files: Map<String, String>, size: Long) {
        val bytes = ByteArrayOutputStream()
        // use closes the tar stream and with it the bzip2 stream, so the bytes are complete only
        // after this block.
        TarArchiveOutputStream(BZip2CompressorOutputStream(bytes)).use { tar ->
            files.forEach { (name, text) ->
                val data = text.toByteArray()
                // A tar entry needs its size before its data; the size is the length of the
                // encoded bytes, not of the text.
                tar.putArchiveEntry(TarArchiveEntry("$directory/$name").apply { this.size = data.size.toLong() })
                tar.write(data)
                tar.closeArchiveEntry()
            }
        }
        target.parentFile.mkdirs()
        target.writeBytes(bytes.toByteArray())
        // Extends the file with zero bytes after the compressed stream, or truncates it if size is
        // smaller, so its length equals size exactly.
        RandomAccessFile(target, "rw").use { it.setLength(size) }
    }
}
