/*
 * Defines the catalog of offline voice packs and manages installing, selecting and deleting them
 * under filesDir/offline_voice. Each pack pairs a recognition model with its own TTS model, and
 * all packs share one VAD file. install downloads only the missing components into a per-pack
 * staging directory. It unpacks the tar.bz2 archives with system tar, then toybox, then Commons
 * Compress, and moves them into asr/, vad/ and tts/<id>. Progress and errors are published through
 * a StateFlow. The selected pack id lives in shared preferences. activeInstallJob and
 * activeInstallingPackId track the running install so that cancelInstall and the notification's
 * cancel listener can stop it.
 */
package com.veldafen.ai.data.voice

import android.content.Context
import com.veldafen.ai.data.download.DownloadForegroundService
import download.DownloadNotificationHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream

private const val ASR_RELEASE = "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models"

/**
 * SenseVoice runs as a single model, so retainedFiles lists only the model and its tokens.
 */
private val SenseVoiceEnglishAsr = VoiceAsrDefinition(
    type = VoiceAsrType.SENSE_VOICE,
    directory = "sherpa-onnx-sense-voice-zh-en-ja-ko-yue-int8-2025-09-09",
    encoderFile = "model.int8.onnx",
    decoderFile = "",
    tokensFile = "tokens.txt",
    archiveBytes = 165_783_878,
    archiveSha256 = "7305f7905bfcf77fa0b39388a313f3da35c68d971661a65475b56fb2162c8e63",
    retainedFiles = setOf("model.int8.onnx", "tokens.txt"),
)

/**
 * The four non-English packs share this definition, so its archive is downloaded once and serves
 * all of them. Unlike SenseVoice, it keeps a separate decoder file.
 */
private val WhisperMultilingualAsr = VoiceAsrDefinition(
    type = VoiceAsrType.WHISPER,
    directory = "sherpa-onnx-whisper-base",
    encoderFile = "base-encoder.int8.onnx",
    decoderFile = "base-decoder.int8.onnx",
    tokensFile = "base-tokens.txt",
    archiveBytes = 207_557_382,
    archiveSha256 = "911b2083efd7c0dca2ac3b358b75222660dc09fb716d64fbfc417ba6c99ff3de",
    retainedFiles = setOf(
        "base-encoder.int8.onnx",
        "base-decoder.int8.onnx",
        "base-tokens.txt",
    ),
)

private const val TTS_RELEASE = "https://github.com/k2-fsa/sherpa-onnx/releases/download/tts-models"

/**
 * The VAD is a single model file, not an archive. It is downloaded straight into vad/ and counts
 * as installed when its length equals archiveBytes.
 */
internal val SileroVad = VoiceVadDefinition(
    file = "silero_vad_v5.onnx",
    archiveBytes = 2_313_101,
    archiveSha256 = "6b99cbfd39246b6706f98ec13c7c50c6b299181f2474fa05cbc8046acc274396",
)

/**
 * The two English packs share SenseVoiceEnglishAsr, and the other four share
 * WhisperMultilingualAsr. Packs that share an ASR use the same asr/ directory.
 */
val voicePacks: List<VoicePackDefinition> = listOf(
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
 * The default is whichever pack is listed first, so reordering voicePacks changes it. first()
 * throws if the list is empty.
 */
val defaultVoicePack: VoicePackDefinition = voicePacks.first()

class OfflineVoicePackManager(
    internal val context: Context,
    internal val client: OkHttpClient,
) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    internal val root = File(context.filesDir, "offline_voice")
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal var activeInstallJob: Job? = null
    @Volatile internal var activeInstallingPackId: String? = null
    // This initializer calls selectedPack and stateFor, which read preferences and root. Those
    // fields must therefore be declared above it.
    internal val _state = MutableStateFlow(stateFor(selectedPack))
    val state: StateFlow<VoicePackState> = _state.asStateFlow()

    // A staging directory left by an interrupted earlier install holds partial archives that
    // nothing else would remove.
    init {
        // Remove any leftover staging directory.
        runCatching { File(root, ".staging").deleteRecursively() }
        // The download notification's Cancel of a pack's task.
        DownloadForegroundService.cancelListeners += { taskId ->
            if (taskId.startsWith("voice_")) cancelInstallPack(taskId.removePrefix("voice_"))
        }
    }

    val availablePacks: List<VoicePackDefinition> get() = voicePacks
    val installedPacks: List<VoicePackDefinition> get() = voicePacks.filter(::isInstalled)
    // The stored id wins if it still names a catalog pack. Otherwise the first installed pack is
    // used, and failing that the default. For example, an unknown stored id with nothing installed
    // resolves to voicePacks.first().
    val selectedPack: VoicePackDefinition
        get() = voicePacks.firstOrNull { it.id == preferences.getString(KEY_SELECTED_PACK, null) }
            ?: installedPacks.firstOrNull()
            ?: defaultVoicePack

    // Unknown ids are ignored. The state is left alone while this same pack's install is active,
    // so its download progress is not replaced.
    fun selectPack(id: String) {
        val pack = voicePacks.firstOrNull { it.id == id } ?: return
        preferences.edit().putString(KEY_SELECTED_PACK, pack.id).apply()
        if (activeInstallingPackId != pack.id || activeInstallJob?.isActive != true) {
            _state.value = stateFor(pack)
        }
    }

    // A pack counts as installed when its ASR files and its TTS marker and files are present. The
    // shared VAD is not part of this check.
    fun isInstalled(pack: VoicePackDefinition = selectedPack): Boolean =
        asrInstalled(pack.asr) && ttsInstalled(pack)

    // Returns null until the pack is installed. The decoder is null for single-model ASR with a
    // blank decoderFile, and the VAD path is null while the VAD file is missing.
    fun paths(pack: VoicePackDefinition = selectedPack): OfflineVoicePaths? {
        if (!isInstalled(pack)) return null
        val asr = asrRoot(pack.asr)
        val tts = ttsRoot(pack)
        return OfflineVoicePaths(
            pack.asr.type,
            pack.languageCode,
            File(asr, pack.asr.encoderFile),
            pack.asr.decoderFile.takeUnless { it.isNullOrBlank() }?.let { File(asr, it) },
            File(asr, pack.asr.tokensFile),
            File(tts, pack.ttsModelFile),
            File(tts, "tokens.txt"),
            File(tts, "espeak-ng-data"),
            File(vadRoot(), SileroVad.file).takeIf { vadInstalled() },
        )
    }

    // Runs on the IO dispatcher and records its own Job and pack id so cancelInstall can
    // cancelAndJoin it. The ASR, VAD and TTS components are handled in that order.
    suspend fun install(packToInstall: VoicePackDefinition = selectedPack) = withContext(Dispatchers.IO) {
        activeInstallJob = currentCoroutineContext()[Job]
        activeInstallingPackId = packToInstall.id
        try {
            // An already installed pack goes straight to READY without any network access.
            if (isInstalled(packToInstall)) {
                _state.value = stateFor(packToInstall, VoicePackStatus.READY, 1f)
                return@withContext
            }
            _state.value = VoicePackState(
                VoicePackStatus.DOWNLOADING,
                0.08f,
                null,
                packToInstall,
            )

            // The staging directory is keyed by pack id and wiped first, so leftovers from an
            // earlier attempt at the same pack are not reused.
            val staging = File(root, ".staging/${packToInstall.id}")
            staging.deleteRecursively()
            staging.mkdirs()
            val asr = packToInstall.asr
            val needsAsr = !asrInstalled(asr)
            val needsVad = !vadInstalled()
            val needsTts = !ttsInstalled(packToInstall)
            // The total counts only the components that are missing, so progress reflects actual
            // work. For German with everything missing, this is 207,557,382 + 2,313,101 +
            // 26,521,242 = 236,391,725 bytes.
            val totalBytes = (if (needsAsr) asr.archiveBytes else 0L) +
                (if (needsVad) SileroVad.archiveBytes else 0L) +
                (if (needsTts) packToInstall.ttsArchiveBytes else 0L)
            var completed = 0L
            if (needsAsr) {
                val archive = File(staging, asr.archiveFile)
                download(
                    asr.url,
                    archive,
                    asr.archiveBytes,
                    completed,
                    totalBytes,
                    packToInstall,
                    "voice_${packToInstall.id}",
                    packToInstall.languageCode,
                )
                completed += asr.archiveBytes
                // Downloads span progress 0.08 to 0.90. With the German totals, finishing the ASR
                // gives 0.08 + (207,557,382/236,391,725)*0.82 ≈ 0.80.
                _state.value = VoicePackState(
                    VoicePackStatus.INSTALLING,
                    0.08f + ((completed.toFloat() / totalBytes.coerceAtLeast(1L).toFloat()) * 0.82f),
                    null,
                    packToInstall,
                )
                // runInterruptible turns coroutine cancellation into a thread interrupt. The
                // extraction loops check for it and throw CancellationException.
                runInterruptible {
                    extractAndMove(
                        archive,
                        asr.directory,
                        asrRoot(asr),
                        staging,
                        setOf(asr.encoderFile, asr.decoderFile, asr.tokensFile),
                    )
                }
                archive.delete()
            }
            if (needsVad) {
                // The VAD downloads directly to its final path, with no staging or extraction.
                download(
                    SileroVad.url,
                    File(vadRoot(), SileroVad.file),
                    SileroVad.archiveBytes,
                    completed,
                    totalBytes,
                    packToInstall,
                    "voice_${packToInstall.id}",
                    packToInstall.languageCode,
                )
                completed += SileroVad.archiveBytes
            }
            if (needsTts) {
                val archive = File(staging, packToInstall.ttsFile)
                download(
                    packToInstall.ttsUrl,
                    archive,
                    packToInstall.ttsArchiveBytes,
                    completed,
                    totalBytes,
                    packToInstall,
                    "voice_${packToInstall.id}",
                    packToInstall.languageCode,
                )
                completed += packToInstall.ttsArchiveBytes
                _state.value = VoicePackState(
                    VoicePackStatus.INSTALLING,
                    0.08f + ((completed.toFloat() / totalBytes.coerceAtLeast(1L).toFloat()) * 0.82f),
                    null,
                    packToInstall,
                )
                runInterruptible {
                    extractAndMove(
                        archive,
                        packToInstall.ttsDirectory,
                        ttsRoot(packToInstall),
                        staging,
                        null,
                    )
                }
                archive.delete()
                // The marker is written only after the move succeeds, so a half-finished TTS
                // install never passes ttsInstalled. A different PACK_VERSION in an old marker
                // also makes the pack count as not installed.
                File(ttsRoot(packToInstall), READY_MARKER).writeText(PACK_VERSION)
            }
            staging.deleteRecursively()
            pruneStaleModels()
            _state.value = stateFor(packToInstall, VoicePackStatus.READY, 1f)
        } catch (e: Exception) {
            // A cancelled install ends as cancelled; any other failure is shown on the pack's card.
            ensureActive()
            _state.value = stateFor(packToInstall, VoicePackStatus.ERROR, 0f, e.message ?: "Download failed")
        } finally {
            // The install's download task (one per pack) leaves the notification once it ends.
            DownloadNotificationHelper.removeTask(context, "voice_${packToInstall.id}")
            // These fields are cleared only if they still belong to this pack, so a newer install
            // that took them over keeps its tracking.
            if (activeInstallingPackId == packToInstall.id) {
                activeInstallingPackId = null
                activeInstallJob = null
            }
        }
    }

    // Resolves the target from packId, or uses the selected pack when packId is null or unknown.
    // The final state is built for the selected pack, not for the target.
    suspend fun cancelInstall(packId: String? = null) = withContext(Dispatchers.IO) {
        val current = selectedPack
        val target = voicePacks.firstOrNull { it.id == packId } ?: current
        // Continues when the target is the pack being installed. It also continues when the target
        // is the selected pack and either no packId was given or no install is tracked. Every
        // other case returns without doing anything.
        if (activeInstallingPackId != target.id && (current.id != target.id || (packId != null && activeInstallingPackId != null))) return@withContext
        activeInstallJob?.cancelAndJoin()
        activeInstallJob = null
        activeInstallingPackId = null
        // This removes staging for all packs, not only the cancelled one, since at most one
        // install job is tracked.
        File(root, ".staging").deleteRecursively()
        pruneStaleModels()
        _state.value = stateFor(current)
    }

    suspend fun delete(pack: VoicePackDefinition = selectedPack) = withContext(Dispatchers.IO) {
        // Cancel a running install of this pack before deleting its files.
        if (activeInstallingPackId == pack.id || (selectedPack.id == pack.id && activeInstallJob?.isActive == true)) cancelInstall(pack.id)
        ttsRoot(pack).deleteRecursively()
        // An ASR directory can serve several packs, so it is kept while any other pack that uses
        // it still has its TTS installed.
        if (voicePacks.none { it.id != pack.id && it.asr.directory == pack.asr.directory && ttsInstalled(it) }) {
            asrRoot(pack.asr).deleteRecursively()
        }
        // The VAD is shared by every pack, so it is removed only once no pack has TTS files left.
        if (voicePacks.none(::ttsInstalled)) vadRoot().deleteRecursively()
        pruneStaleModels()
        _state.value = stateFor(selectedPack)
    }

    suspend fun deleteOtherPacksExcept(keepPackId: String) = withContext(Dispatchers.IO) {
        // Only the TTS directories of other packs are removed here. Their ASR and VAD files stay
        // in place, and pruneStaleModels keeps any ASR directory the catalog names.
        voicePacks.filter { it.id != keepPackId && isInstalled(it) }.forEach { ttsRoot(it).deleteRecursively() }
        selectPack(keepPackId)
        pruneStaleModels()
        _state.value = stateFor(selectedPack)
    }

    // If only a pack is given, the status comes from the disk: READY with progress 1, or
    // NOT_INSTALLED with progress 0.
    internal fun stateFor(
        pack: VoicePackDefinition,
        status: VoicePackStatus = if (isInstalled(pack)) VoicePackStatus.READY else VoicePackStatus.NOT_INSTALLED,
        progress: Float = if (status == VoicePackStatus.READY) 1f else 0f,
        error: String? = null,
    ) = VoicePackState(status, progress, error, pack)

    // Deletes only ASR directories that no catalog entry names. An unused but listed ASR stays on
    // disk.
    private fun pruneStaleModels() {
        val keep = voicePacks.map { it.asr.directory }.toSet()
        File(root, "asr").listFiles()?.forEach { directory ->
            if (directory.isDirectory && directory.name !in keep) directory.deleteRecursively()
        }
        // Remove the legacy en_us_v1 directory.
        File(root, "en_us_v1").deleteRecursively()
    }

    // Requires a marker whose trimmed text equals PACK_VERSION, the model and tokens files, and
    // the espeak-ng-data directory.
    private fun ttsInstalled(pack: VoicePackDefinition): Boolean {
        val marker = File(ttsRoot(pack), READY_MARKER)
        return marker.isFile && marker.readText().trim() == PACK_VERSION &&
            listOf(File(ttsRoot(pack), pack.ttsModelFile), File(ttsRoot(pack), "tokens.txt")).all(File::isFile) &&
            File(ttsRoot(pack), "espeak-ng-data").isDirectory
    }

    // Publishes DOWNLOADING progress at the bytes completed so far, then hands off to downloadPack
    // with the same counters.
    private suspend fun download(
        url: String,
        destination: File,
        expected: Long,
        completed: Long,
        total: Long,
        pack: VoicePackDefinition,
        taskId: String,
        taskTitle: String,
    ) = withContext(Dispatchers.IO) {
        destination.parentFile?.mkdirs()
        _state.value = VoicePackState(
            VoicePackStatus.DOWNLOADING,
            0.08f + ((completed.toFloat() / total.coerceAtLeast(1L).toFloat()) * 0.82f),
            null,
            pack,
        )
        downloadPack(completed, total, pack, taskId, taskTitle, url, destination, expected)
    }

    // The archive must unpack to a top-level folder named componentDirectory. If it does not, the
    // install fails with an error. The existing destination is deleted and replaced as a whole.
    private fun extractAndMove(
        archive: File,
        componentDirectory: String,
        destination: File,
        staging: File,
        retained: Set<String>?,
    ) {
        val extractDirectory = File(staging, "unpacked_$componentDirectory")
        extractDirectory.deleteRecursively()
        extractDirectory.mkdirs()
        extractTarBz2(archive, extractDirectory, componentDirectory, retained)
        val extracted = File(extractDirectory, componentDirectory)
        if (!extracted.isDirectory) error("Speech pack contents are incomplete")
        destination.deleteRecursively()
        destination.parentFile?.mkdirs()
        moveDirectory(extracted, destination)
    }

    private fun extractTarBz2(
        archive: File,
        destination: File,
        directory: String,
        retained: Set<String>?,
    ) {
        destination.mkdirs()
        // Native extraction is used only if it succeeds and produces the expected folder. The
        // retained filter then deletes unlisted files at the top level of that folder.
        if (tryNativeExtract(archive, destination) && File(destination, directory).isDirectory) {
            retained?.let { keep ->
                File(destination, directory).listFiles()?.forEach { file ->
                    if (file.isFile && file.name !in keep) file.delete()
                }
            }
            return
        }

        // Each entry's canonical path must stay under this canonical root. Otherwise extraction
        // stops with an error.
        val destinationPath = destination.canonicalFile.toPath()
        val fileInput = FileInputStream(archive)
        // The BZip2 constructor already reads from the file, so the raw stream is closed here if
        // setup throws.
        val input = try {
            TarArchiveInputStream(BZip2CompressorInputStream(BufferedInputStream(fileInput, 1024 * 1024)))
        } catch (e: Throwable) {
            fileInput.close()
            throw e
        }
        val discardBuffer = ByteArray(512 * 1024)
        val copyBuffer = ByteArray(512 * 1024)
        input.use { tar ->
            while (true) {
                if (Thread.currentThread().isInterrupted) throw CancellationException("Extraction cancelled")
                val entry = tar.nextEntry ?: break
                val canonical = File(destination, entry.name).canonicalFile
                if (!canonical.toPath().startsWith(destinationPath)) {
                    error("Invalid path in speech pack")
                }
                // Type flag NUL or '0' is a regular file; '5' or a trailing slash marks a directory.
                val type = entry.linkFlag.toInt()
                // Any entry that is not flagged '5' and does not end in a slash also counts as a
                // regular file.
                val isRegularFile = type == 0 || type == '0'.code ||
                    (type != '5'.code && !entry.name.endsWith("/"))
                // Regular files outside the retained set are read past in chunks and not written.
                // Interrupts are checked between chunks.
                if (isRegularFile && retained != null && canonical.name !in retained) {
                    var remaining = entry.size
                    while (remaining > 0L) {
                        if (Thread.currentThread().isInterrupted) {
                            throw CancellationException("Extraction cancelled")
                        }
                        val read =
                            tar.read(
                                discardBuffer,
                                0,
                                remaining.coerceAtMost(discardBuffer.size.toLong()).toInt(),
                            )
                        if (read <= 0) break
                        remaining -= read.toLong()
                    }
                    continue
                }
                if (entry.isDirectory) {
                    canonical.mkdirs()
                    continue
                }
                if (!isRegularFile) continue
                canonical.parentFile?.mkdirs()
                BufferedOutputStream(FileOutputStream(canonical), 512 * 1024).use { output ->
                    var read: Int
                    while (true) {
                        if (Thread.currentThread().isInterrupted) {
                            throw CancellationException("Extraction cancelled")
                        }
                        read = tar.read(copyBuffer)
                        if (read <= 0) break
                        output.write(copyBuffer, 0, read)
                    }
                }
            }
        }
    }

    // Each external tar gets three seconds and must exit with 0. A process still running after
    // that is killed. Any exception, including an interrupt (whose flag is restored), yields false
    // so the stream extractor takes over.
    private fun tryNativeExtract(archive: File, destination: File): Boolean {
        val discard = File("/dev/null")
        return runCatching {
            val builder = ProcessBuilder("tar", "-xjf", archive.absolutePath, "-C", destination.absolutePath)
            if (discard.exists()) {
                builder.redirectOutput(discard)
                builder.redirectError(discard)
            } else builder.redirectErrorStream(true)
            val process = builder.start()
            if (process.waitFor(3, TimeUnit.SECONDS) && process.exitValue() == 0) return true
            process.destroyForcibly()

            // Fall back to Toybox's tar.
            val fallback = ProcessBuilder(
                "/system/bin/toybox", "tar", "-xjf", archive.absolutePath, "-C", destination.absolutePath,
            )
            if (discard.exists()) {
                fallback.redirectOutput(discard)
                fallback.redirectError(discard)
            } else fallback.redirectErrorStream(true)
            val fallbackProcess = fallback.start()
            val fallbackFinished = fallbackProcess.waitFor(3, TimeUnit.SECONDS) &&
                fallbackProcess.exitValue() == 0
            if (!fallbackFinished) fallbackProcess.destroyForcibly()
            fallbackFinished
        }.getOrElse {
            if (it is InterruptedException) Thread.currentThread().interrupt()
            false
        }
    }

    // renameTo can fail, for example across filesystems or onto an existing path. In that case the
    // tree is copied with overwrite and the source is deleted.
    private fun moveDirectory(source: File, destination: File) {
        if (source.renameTo(destination)) return
        source.copyRecursively(destination, overwrite = true)
        source.deleteRecursively()
    }

    private fun asrRoot(asr: VoiceAsrDefinition) = File(root, "asr/${asr.directory}")
    private fun ttsRoot(pack: VoicePackDefinition) = File(root, "tts/${pack.id}")
    private fun vadRoot() = File(root, "vad")
    private fun vadInstalled() = File(vadRoot(), SileroVad.file).let { it.isFile && it.length() == SileroVad.archiveBytes }
    // A blank decoderFile becomes null, which counts as present. Single-model ASR therefore needs
    // only its encoder and tokens.
    private fun asrInstalled(asr: VoiceAsrDefinition) =
        listOf(File(asrRoot(asr), asr.encoderFile), asr.decoderFile.takeUnless { it.isNullOrBlank() }?.let { File(asrRoot(asr), it) }, File(asrRoot(asr), asr.tokensFile))
            .all { it == null || it.isFile }

    // Hashes the file in 512 KB chunks and compares the lowercase hex digest with the expected
    // value. On a mismatch it throws IllegalStateException.
    private fun verifySha256(file: File, expected: String) {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().buffered(512 * 1024).use { input ->
            val buffer = ByteArray(512 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (actual != expected) error("Speech pack integrity check failed")
    }

    private companion object {
        const val PREFERENCES = "offline_voice_preferences"
        const val KEY_SELECTED_PACK = "selected_pack"
        /**
         * This value is written into each pack's ready marker. Changing it makes every existing
         * TTS install read as not installed.
         */
        const val PACK_VERSION = "3"
        const val READY_MARKER = ".ready"
    }
}
