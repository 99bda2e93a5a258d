package com.veldafen.ai.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.domain.ModelRepository
import app.model.download.GgufMetadata
import app.model.download.HuggingFaceVariantSelector
import app.model.download.downloadModel
import com.veldafen.ai.data.download.DownloadForegroundService
import com.veldafen.ai.data.local.CloudSettingsRepository
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.domain.model.HuggingFaceSearchPage
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.ModelMetadata
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import com.veldafen.ai.SuspendCaseLambda
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local GGUF models under `files/models`: curated and Hugging Face downloads (the download itself is
 * app/model/download/ModelDownloadCoroutine.kt), imports, deletion, the Hub search and a GGUF
 * file's header.
 */
class AIModelRepositoryImpl(
    val context: Context,
    val okHttpClient: OkHttpClient,
    private val cloudSettingsRepository: CloudSettingsRepository,
) : ModelRepository {

    internal val _downloadStates = MutableStateFlow<Map<String, DownloadState>>(emptyMap())
    override val downloadStates: StateFlow<Map<String, DownloadState>> = _downloadStates.asStateFlow()

    /** Running downloads by model id; a download removes itself when it ends. */
    internal val activeDownloadJobs = ConcurrentHashMap<String, Job>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val localModelsMutex = Mutex()
    private var localModelsCache: List<ModelInfo>? = null

    val modelsDir: File get() = File(context.filesDir, "models").apply { mkdirs() }

    val metadataCache: SharedPreferences =
        context.getSharedPreferences("model_metadata_cache", Context.MODE_PRIVATE)

    companion object {
        /** "Model-Q4_K_M-00001-of-00003.gguf": one shard of a split model. */
        @JvmField
        val SHARDED_GGUF_PATTERN = HuggingFaceVariantSelector.shardedFilePattern

        private const val MANIFEST_SUFFIX = ".model.json"
    }

    override fun getDownloadableModels(): List<ModelInfo> = PredefinedModelCatalog.asModelInfo()

    /**
     * Starts the download of [modelInfo] from its Hugging Face repo unless one is already running,
     * and returns its state. Deleting the model cancels it.
     */
    override fun downloadModel(modelInfo: ModelInfo): Flow<DownloadState> {
        val repoId = modelInfo.huggingFaceRepoId
        if (repoId == null) {
            _downloadStates.update { it + (modelInfo.id to DownloadState.Failed("The model has no download source.")) }
        } else if (!activeDownloadJobs.containsKey(modelInfo.id)) {
            val job = scope.launch(start = CoroutineStart.LAZY) { downloadModel(modelInfo, repoId) }
            activeDownloadJobs[modelInfo.id] = job
            job.start()
        }
        return downloadStates.map { it[modelInfo.id] ?: DownloadState.Idle }
    }

    init {
        // The notification's Cancel of a model's task ("llm_<id>", as the download names it).
        DownloadForegroundService.cancelListeners += { taskId ->
            if (taskId.startsWith("llm_")) activeDownloadJobs[taskId.removePrefix("llm_")]?.cancel()
        }
    }

    /** Cancelling the job clears the model's state, partial file and notification task (the download's cancel branch). */
    override fun cancelDownload(modelId: String) = DownloadForegroundService.sendCancel(context, "llm_$modelId")

    override suspend fun getLocalModels(): List<ModelInfo> = localModelsMutex.withLock {
        localModelsCache ?: withContext(Dispatchers.IO) { scanLocalModels() }.also { localModelsCache = it }
    } + cloudModels()

    /**
     * The cloud models ready to use, after the local files: the catalogue's models of each provider holding a key (the
     * settings name Gemini's key "google"), then the models of each custom provider. Their path is their "cloud:" id.
     */
    private fun cloudModels(): List<ModelInfo> {
        val settings = cloudSettingsRepository.getSettings()
        val catalogue = PredefinedModelCatalog.cloudModels
            .filter { model -> settings.apiKeys.keys.any { model.id.startsWith("cloud:${if (it == "google") "gemini" else it}:") } }
            .map { ModelInfo(it.id, it.modelId, it.displayName, it.description, it.provider, localPath = it.id, cloudModelId = it.id) }
        val custom = settings.customProviders.flatMap { provider ->
            provider.models.map { model ->
                val id = "cloud:custom:${provider.id}:$model"
                ModelInfo(id, model, "${provider.name} · $model", author = provider.name, localPath = id, cloudModelId = id)
            }
        }
        return catalogue + custom
    }

    /** Where the model screen and the chat store the chosen model. */
    override fun getSelectedModelPath(): String? =
        context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE).getString("last_selected_model_path", null)

    override suspend fun invalidateLocalModelsCache() {
        localModelsMutex.withLock { localModelsCache = null }
    }

    /** Manifests of downloads first (a model and its parts), then loose GGUF files. */
    private fun scanLocalModels(): List<ModelInfo> {
        val dir = modelsDir.canonicalFile
        val claimed = HashSet<String>()
        val fromManifests = dir.walk().filter { it.isFile && it.name.endsWith(MANIFEST_SUFFIX) }.mapNotNull { manifestFile ->
            runCatching {
                val manifest = JSONObject(manifestFile.readText())
                val main = safeModelFile(manifest.getString("mainPath"))
                if (!isGgufFile(main) || hasActiveDownloadArtifacts(main)) return@runCatching null
                val mmproj = manifest.optString("mmprojPath").takeUnless { it.isBlank() || it == "null" }?.let(::safeModelFile)
                val files = manifest.optJSONArray("files")
                for (index in 0 until (files?.length() ?: 0)) {
                    val part = safeModelFile(files!!.getString(index))
                    claimed += part.canonicalPath
                }
                claimed += main.canonicalPath
                mmproj?.let { claimed += it.canonicalPath }
                // A catalog match is only tried for files directly inside the models folder, by filename or manifest id.
                val predefined = main.parentFile?.takeIf { it.canonicalPath == dir.canonicalPath }?.let {
                    PredefinedModelCatalog.models.firstOrNull { predefined ->
                        predefined.filename.equals(main.name, ignoreCase = true) ||
                            predefined.id.equals(manifest.optString("id"), ignoreCase = true)
                    }
                }
                // A catalog model must be at least 90% of its expected size and have its projector
                if (predefined != null && predefined.fileSizeBytes > 0L && main.length() < (predefined.fileSizeBytes * 0.9).toLong() || predefined?.mmprojFilename != null && mmproj == null) {
                    return@runCatching null
                }
                modelInfoForLocalFile(main, dir).copy(
                    id = manifest.optString("id").ifBlank { main.nameWithoutExtension },
                    displayName = manifest.optString("name").ifBlank { main.nameWithoutExtension },
                    huggingFaceRepoId = manifest.optString("repoId").ifBlank { null },
                    mmprojFilename = mmproj?.name,
                    mmprojLocalPath = mmproj?.absolutePath,
                )
            }.getOrNull()
        }.toList()
        val loose = dir.walk().filter { file ->
            isGgufFile(file) && file.canonicalPath !in claimed && !hasActiveDownloadArtifacts(file) &&
                !file.name.contains("mmproj", ignoreCase = true) && SHARDED_GGUF_PATTERN.matchEntire(file.name) == null
        }.map { modelInfoForLocalFile(it, dir) }.toList()
        return (fromManifests + loose).sortedBy { it.displayName.lowercase(Locale.ROOT) }
    }

    /** A downloaded or imported model file as a [ModelInfo]; a catalog file keeps its catalog id. */
    fun modelInfoForLocalFile(file: File, modelsDir: File): ModelInfo {
        val predefined = PredefinedModelCatalog.models.firstOrNull { it.filename.equals(file.name, ignoreCase = true) }
        return ModelInfo(
            id = predefined?.id ?: file.nameWithoutExtension,
            name = file.nameWithoutExtension,
            displayName = predefined?.displayName ?: PredefinedModelCatalog.cleanDisplayName(file.nameWithoutExtension, file.name),
            description = if (file.parentFile?.canonicalPath == modelsDir.canonicalPath) "Local model" else "Downloaded model",
            author = "Local",
            sizeBytes = file.length(),
            fileSizeBytes = file.length(),
            ggufFileName = file.name,
            huggingFaceRepoId = predefined?.repoId,
            localPath = file.absolutePath,
            isActive = true,
        )
    }

    fun isGgufFile(file: File): Boolean = file.isFile && file.name.endsWith(".gguf", ignoreCase = true)

    /** True while [file] has a partial download (`.tmp`) beside it. */
    fun hasActiveDownloadArtifacts(file: File): Boolean = File(file.path + ".tmp").exists()

    /** [relativePath] under the models folder; a path leading out of it throws. */
    fun safeModelFile(relativePath: String): File {
        val root = modelsDir.canonicalFile
        val file = File(root, relativePath).canonicalFile
        if (file != root && !file.path.startsWith(root.path + File.separator)) throw IOException("Invalid model path.")
        return file
    }

    fun buildDownloadUrl(repoId: String, remotePath: String): HttpUrl = HttpUrl.Builder()
        .scheme("https")
        .host("huggingface.co")
        .addPathSegments(repoId.trim('/'))
        .addPathSegment("resolve")
        .addPathSegment("main")
        .addPathSegments(remotePath.trim('/'))
        .build()

    fun httpDownloadError(code: Int): String = when (code) {
        401, 403 -> "This Hugging Face repository needs access approval (HTTP $code)."
        404 -> "The file was not found on Hugging Face (HTTP 404)."
        429 -> "Hugging Face is rate limiting requests; try again later (HTTP 429)."
        else -> "Download failed (HTTP $code)."
    }

    /** The size a HEAD request reports for [url]; 0 when the server gives none. */
    data class RemoteFileInfo(val sizeBytes: Long)

    fun fetchRemoteFileInfo(url: HttpUrl): RemoteFileInfo {
        val request = Request.Builder().url(url).head().build()
        return okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException(httpDownloadError(response.code))
            RemoteFileInfo(response.header("Content-Length")?.toLongOrNull() ?: 0L)
        }
    }

    /**
     * Downloads one file of a model into the models folder through a `.tmp` file that is renamed
     * once complete; a cancelled or failed download leaves no file behind. [onProgress] gets the
     * bytes of each chunk and the file's bytes so far.
     */
    suspend fun downloadRequiredFile(
        repoId: String,
        remotePath: String,
        localRelativePath: String,
        expectedSizeBytes: Long,
        onProgress: (Long, Long) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val target = safeModelFile(localRelativePath)
        target.parentFile?.mkdirs()
        val partial = File(target.path + ".tmp")
        val request = Request.Builder().url(buildDownloadUrl(repoId, remotePath)).build()
        try {
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException(httpDownloadError(response.code))
                val body = response.body ?: throw IOException("Empty download.")
                var fileBytes = 0L
                body.byteStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            fileBytes += read
                            onProgress(read.toLong(), fileBytes)
                        }
                    }
                }
                if (expectedSizeBytes > 0L && fileBytes != expectedSizeBytes) {
                    throw IOException("Incomplete download of $remotePath ($fileBytes of $expectedSizeBytes bytes).")
                }
            }
            if (target.exists()) target.delete()
            if (!partial.renameTo(target)) throw IOException("Could not save $localRelativePath.")
            target
        } finally {
            partial.delete()
        }
    }

    /** Writes `<main>.model.json` naming the model's id, repo and files for the local scan. */
    fun writeModelManifest(info: ModelInfo, mainFile: File) {
        val root = modelsDir.canonicalFile
        val files = JSONArray()
        info.remoteFiles.forEach { files.put(it.localRelativePath) }
        val manifest = JSONObject()
            .put("id", info.id)
            .put("name", info.displayName.ifBlank { info.name })
            .put("repoId", info.huggingFaceRepoId)
            .put("mainPath", mainFile.canonicalFile.relativeTo(root).path)
            .put("mmprojPath", info.remoteFiles.firstOrNull { it.role.name == "Projector" }?.localRelativePath)
            .put("files", files)
        File(mainFile.path.removeSuffix(".gguf") + MANIFEST_SUFFIX).writeText(manifest.toString())
    }

    /**
     * Cancels the model's running download, then deletes its files (partial ones included), its
     * manifest and its cached metadata.
     */
    override suspend fun deleteModel(modelInfo: ModelInfo) {
        activeDownloadJobs.remove(modelInfo.id)?.let { job ->
            job.cancel()
            job.join()
        }
        withContext(Dispatchers.IO) {
            val main = modelInfo.localPath?.let(::File)
            val files = buildList {
                main?.let {
                    val manifest = File(it.path.removeSuffix(".gguf") + MANIFEST_SUFFIX)
                    add(it); add(manifest)
                    // A split model's other parts are listed only in its manifest.
                    runCatching { JSONObject(manifest.readText()).optJSONArray("files") }.getOrNull()
                        ?.let { parts -> for (index in 0 until parts.length()) runCatching { add(safeModelFile(parts.getString(index))) } }
                }
                modelInfo.mmprojLocalPath?.let { add(File(it)) }
                modelInfo.remoteFiles.forEach { add(safeModelFile(it.localRelativePath)) }
                if (main == null && modelInfo.ggufFileName.isNotBlank()) add(safeModelFile(modelInfo.ggufFileName))
            }
            files.forEach { file ->
                file.delete()
                File(file.path + ".tmp").delete()
            }
            metadataCache.edit().remove(metadataCacheKey(modelInfo)).apply()
        }
        _downloadStates.update { it - modelInfo.id }
        invalidateLocalModelsCache()
    }

    /** Copies a `.gguf` file (a path or a content/file Uri) into the models folder. */
    override suspend fun importLocalModel(path: String): ModelInfo? = withContext(Dispatchers.IO) {
        val uri = Uri.parse(path)
        val name = (uri.lastPathSegment ?: path).substringAfterLast('/')
        if (!name.endsWith(".gguf", ignoreCase = true)) return@withContext null
        val input: InputStream = if (uri.scheme == null || uri.scheme == "file") {
            File(uri.path ?: path).inputStream()
        } else {
            context.contentResolver.openInputStream(uri) ?: return@withContext null
        }
        val target = safeModelFile(name)
        val partial = File(target.path + ".tmp")
        try {
            input.use { source -> partial.outputStream().use { source.copyTo(it) } }
            if (!partial.renameTo(target)) throw IOException("Could not save $name.")
        } finally {
            partial.delete()
        }
        invalidateLocalModelsCache()
        modelInfoForLocalFile(target, modelsDir)
    }

    /**
     * One page of GGUF repos on the Hub, most downloaded first, matching [query]; [filter] is the
     * next-page URL a previous page returned.
     */
    override suspend fun searchHuggingFaceModels(query: String, filter: String?): HuggingFaceSearchPage =
        withContext(Dispatchers.IO) {
            val url = if (filter != null) {
                filter.toHttpUrlOrNull()
                    ?.takeIf { it.isHttps && it.host == "huggingface.co" && it.encodedPath.startsWith("/api/models") }
                    ?: throw IOException("Invalid Hugging Face results page.")
            } else {
                HttpUrl.Builder().scheme("https").host("huggingface.co").addPathSegments("api/models")
                    .addQueryParameter("filter", "gguf")
                    .addQueryParameter("sort", "downloads")
                    .addQueryParameter("direction", "-1")
                    .addQueryParameter("limit", "30")
                    .addQueryParameter("full", "true")
                    .apply { query.trim().takeIf { it.isNotEmpty() }?.let { addQueryParameter("search", it) } }
                    .build()
            }
            val request = Request.Builder().url(url).header("Accept", "application/json").build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException(httpDownloadError(response.code))
                val array = runCatching { JSONArray(response.body?.string().orEmpty()) }
                    .getOrElse { throw IOException("Hugging Face returned invalid search results.", it) }
                val models = buildList {
                    for (index in 0 until array.length()) {
                        val item = array.optJSONObject(index) ?: continue
                        val repoId = item.optString("id").ifBlank { item.optString("_id") }.takeIf { '/' in it } ?: continue
                        val siblings = item.optJSONArray("siblings")
                        val ggufCount = (0 until (siblings?.length() ?: 0)).count {
                            siblings?.optJSONObject(it)?.optString("rfilename")?.endsWith(".gguf", ignoreCase = true) == true
                        }
                        if (ggufCount == 0) continue
                        val gated = item.opt("gated")
                        add(
                            HuggingFaceModelSummary(
                                repoId = repoId,
                                author = item.optString("author").ifBlank { repoId.substringBefore('/') },
                                name = repoId.substringAfter('/'),
                                downloads = item.optLong("downloads", 0L),
                                likes = item.optLong("likes", 0L),
                                lastModified = item.optString("lastModified").ifBlank { null },
                                pipelineTag = item.optString("pipeline_tag").ifBlank { null },
                                gated = gated == true || (gated is String && gated != "false"),
                                ggufFileCount = ggufCount,
                            )
                        )
                    }
                }
                HuggingFaceSearchPage(models, nextLinkUrl(response.header("Link")))
            }
        }

    /** The `rel="next"` target of a Link header, if any. */
    fun nextLinkUrl(header: String?): String? = header?.split(',')
        ?.firstOrNull { it.contains("rel=\"next\"") }
        ?.substringAfter('<')?.substringBefore('>')

    /**
     * The downloadable variants of a repo from `api/models/<repo>?blobs=true` (SuspendCaseLambda case 10): one per
     * single GGUF file and one per complete set of shards, each with its projector.
     */
    override suspend fun getHuggingFaceGgufVariants(repoId: String): List<HuggingFaceGgufVariant> =
        withContext(Dispatchers.IO) {
            SuspendCaseLambda(this, repoId, this@AIModelRepositoryImpl, null, 10).invokeSuspend(Result.success(Unit)) as List<HuggingFaceGgufVariant>
        }

    fun metadataCacheKey(model: ModelInfo): String = "metadata_${model.id}_${model.localPath.orEmpty()}"

    /**
     * Details of a model (SuspendCaseLambda case 11): fixed values for a cloud model; for a local one the GGUF
     * header and file, the Hub's model JSON, config.json and tokenizer_config.json, cached per file.
     */
    override suspend fun getModelMetadata(modelInfo: ModelInfo): ModelMetadata? = withContext(Dispatchers.IO) {
        SuspendCaseLambda(null, modelInfo, this@AIModelRepositoryImpl, null, 11).invokeSuspend(Result.success(Unit)) as ModelMetadata?
    }

    fun toJson(metadata: ModelMetadata): JSONObject = JSONObject()
        .put("author", metadata.author).put("modelSize", metadata.modelSize).put("estimatedMemory", metadata.estimatedMemory)
        .put("parameterCount", metadata.parameterCount).put("contextSize", metadata.contextSize).put("format", metadata.format)
        .put("quantization", metadata.quantization).put("source", metadata.source).put("localLastModified", metadata.localLastModified)

    fun toModelMetadata(raw: String): ModelMetadata = JSONObject(raw).let { json ->
        fun text(key: String) = json.optString(key).takeIf { json.has(key) }
        ModelMetadata(
            text("author"), text("modelSize"), text("estimatedMemory"), text("parameterCount"), text("contextSize"),
            text("format"), text("quantization"), text("source"), json.optLong("localLastModified").takeIf { json.has("localLastModified") },
        )
    }

    /** The Hub's model JSON (`api/models/<repo>`); null when it can't be read. */
    fun fetchModelJson(repositoryId: String): JSONObject? = fetchJson(
        HttpUrl.Builder().scheme("https").host("huggingface.co").addPathSegment("api").addPathSegment("models")
            .addPathSegments(repositoryId.trim('/')).build(),
    )

    /** A JSON file of the repo's main branch; null when it can't be read. */
    fun fetchRepositoryJson(repositoryId: String, fileName: String): JSONObject? = fetchJson(buildDownloadUrl(repositoryId, fileName))

    private fun fetchJson(url: HttpUrl): JSONObject? = runCatching {
        okHttpClient.newCall(Request.Builder().url(url).header("Accept", "application/json").build()).execute().use { response ->
            if (response.isSuccessful) JSONObject(response.body?.string().orEmpty()) else null
        }
    }.getOrNull()

    fun toStringList(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).map { array!!.optString(it) }

    fun optPositiveInt(json: JSONObject, key: String): Int? = json.optInt(key, 0).takeIf { it > 0 }

    /** The predefined catalogue holds no context sizes. */
    fun predefinedContextSize(model: ModelInfo): Int? = null

    fun formatContextSize(tokens: Int): String = "$tokens tokens"

    /** Size of the model file: the local file, the Hub sibling's size, the download's Content-Length, the predefined size. */
    fun resolveModelFileSize(model: ModelInfo, repositoryInfo: JSONObject?): Long? =
        model.localPath?.let(::File)?.takeIf { it.isFile }?.length()
            ?: repositoryInfo?.optJSONArray("siblings")?.let { siblings ->
                (0 until siblings.length()).mapNotNull { siblings.optJSONObject(it) }
                    .firstOrNull { it.optString("rfilename") == model.ggufFileName }?.optLong("size", 0L)?.takeIf { it > 0L }
            }
            ?: model.huggingFaceRepoId?.let { runCatching { fetchRemoteFileInfo(buildDownloadUrl(it, model.ggufFileName)).sizeBytes }.getOrNull() }
                ?.takeIf { it > 0L }
            ?: model.fileSizeBytes.takeIf { it > 0L }

    /** The quantization and where it was read: the file name, the Hub's tags, the GGUF file type. */
    fun resolveQuantization(fileType: Int?, fileName: String, tags: List<String>): Pair<String, String>? =
        HuggingFaceVariantSelector.quantizationPattern.find(fileName)?.let { it.groupValues[1].uppercase(Locale.ROOT) to "file name" }
            ?: tags.firstNotNullOfOrNull { HuggingFaceVariantSelector.quantizationPattern.find(it) }
                ?.let { it.groupValues[1].uppercase(Locale.ROOT) to "Hugging Face tags" }
            ?: fileType?.let { "GGUF file type $it" to "GGUF metadata" }

    /** Memory to load the model: its size plus 8% and 32 MB, as the models screen's first estimate. */
    fun estimateMemory(modelSizeBytes: Long?, model: ModelInfo, quantization: String?, contextSize: Int?): String? =
        modelSizeBytes?.let { "≈ ${formatBytes((it * 1.08).toLong() + 32_000_000L)}" }

    fun logMetadataField(displayName: String, value: Any?, sourceDetails: String) {
        android.util.Log.d("AIModelRepository", "$displayName = $value ($sourceDetails)")
    }

    fun formatBytes(bytes: Long): String = when {
        bytes >= 1L shl 30 -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0))
        bytes >= 1L shl 20 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
        else -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    }

    /**
     * Reads `general.file_type` and `<general.architecture>.context_length` from a GGUF file's
     * header (magic "GGUF", version, tensor and key/value counts, then typed little-endian
     * key/value pairs). Null when the file is not GGUF.
     */
    fun readGgufMetadata(path: String): GgufMetadata? = runCatching {
        DataInputStream(File(path).inputStream().buffered()).use { input ->
            val header = ByteArray(4).also { input.readFully(it) }
            if (String(header, Charsets.US_ASCII) != "GGUF") return@use null
            fun u32(): Long = ByteBuffer.wrap(ByteArray(4).also { input.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL
            fun u64(): Long = ByteBuffer.wrap(ByteArray(8).also { input.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN).long
            fun string(): String = String(ByteArray(u64().toInt()).also { input.readFully(it) }, Charsets.UTF_8)
            fun skip(count: Long) { if (input.skipBytes(count.toInt()) < count) throw EOFException() }
            // Scalars by GGUF type id: 0 u8, 1 i8, 2 u16, 3 i16, 4 u32, 5 i32, 6 f32, 7 bool, 8 string, 9 array, 10 u64, 11 i64, 12 f64.
            fun value(type: Long): Any? = when (type) {
                0L, 1L, 7L -> input.readUnsignedByte().toLong()
                2L, 3L -> { skip(2); null }
                4L, 5L -> u32()
                6L -> { skip(4); null }
                8L -> string()
                9L -> { val itemType = u32(); repeat(u64().toInt()) { value(itemType) }; null }
                10L, 11L -> u64()
                12L -> { skip(8); null }
                else -> throw IOException("Unknown GGUF value type $type")
            }
            u32() // version
            u64() // tensor count
            val kvCount = u64()
            val values = HashMap<String, Any?>()
            for (i in 0 until kvCount) {
                val key = string()
                values[key] = value(u32())
            }
            val architecture = values["general.architecture"] as? String
            GgufMetadata(
                contextLength = (values["$architecture.context_length"] as? Long)?.toInt()?.takeIf { it > 0 },
                fileType = (values["general.file_type"] as? Long)?.toInt(),
            )
        }
    }.getOrNull()
}
