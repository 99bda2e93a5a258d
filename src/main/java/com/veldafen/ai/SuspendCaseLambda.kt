/*
 * Runs several unrelated coroutine bodies behind one SuspendLambda, with caseIndex choosing the
 * body: toggling the window's secure flag, selecting or loading chat models, starting voice
 * conversation, launching text drag gesture detection, building a metadata map, trying a model
 * template, writing a setting, listing GGUF variants of a Hugging Face repository, and resolving
 * cached or freshly computed model metadata. Control enters through invoke, which asks create for
 * a fresh instance of the same case and then runs invokeSuspend on that copy. For cases 4, 10 and
 * the else branch, create also stores the incoming CoroutineScope in capturedA. Each body casts
 * the three captured values to the types its case expects, so callers must pass values that match
 * the caseIndex or the casts fail with ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.veldafen.ai

import android.view.WindowManager
import androidx.compose.runtime.MutableState
import androidx.activity.result.ActivityResultLauncher
import app.chat.ui.ChatMode
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.detectDownAndDragGesturesWithObserver
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import com.russhwolf.settings.Settings
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.domain.model.HuggingFaceGgufFile
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.ModelMetadata
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import app.model.download.GgufMetadata
import app.model.download.HuggingFaceVariantSelector
import app.ui.models.ModelManagerScreenState
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlin.coroutines.Continuation as KContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject

// Several suspend lambdas share this class; caseIndex selects which body runs
// and how the three captured values are read.
internal class SuspendCaseLambda(
    var capturedA: Any?,
    val capturedB: Any?,
    val capturedC: Any?,
    completion: KContinuation<Any?>?,
    val caseIndex: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, KContinuation<Any?>, Any?> {

    /**
     * Leaves capturedA null; create fills it with the coroutine scope for the cases that build
     * instances through this constructor.
     */
    constructor(
        capturedB: Any?,
        capturedC: Any?,
        completion: KContinuation<Any?>?,
        caseIndex: Int,
    ) : this(null, capturedB, capturedC, completion, caseIndex)

    /**
     * Case 6 only: onModelSelected goes into capturedA and screenState into capturedB, which is
     * the reverse of the parameter order, and body 6 reads them back in that layout.
     */
    constructor(
        screenState: MutableState<ModelManagerScreenState>,
        onModelSelected: (String) -> Unit,
        viewModel: ModelManagerViewModel,
        completion: KContinuation<Any?>?,
    ) : this(onModelSelected, screenState, viewModel, completion, 6)

    /**
     * Builds the instance that actually runs, copying the captured values unchanged except for
     * cases 4, 10 and the else branch, which put value into capturedA.
     */
    override fun create(value: Any?, completion: KContinuation<*>): KContinuation<Unit> = when (caseIndex) {
        0 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 0) as KContinuation<Unit>

        1 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 1) as KContinuation<Unit>

        2 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 2) as KContinuation<Unit>

        3 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 3) as KContinuation<Unit>

        // Here value is the CoroutineScope handed over by invoke, so body 4 can launch into it.
        4 -> (SuspendCaseLambda(capturedB, capturedC, completion as KContinuation<Any?>, 4)).also {
            it.capturedA = value
        } as KContinuation<Unit>

        5 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 5) as KContinuation<Unit>

        // Passing capturedB as screenState and capturedA as the callback reverses the swap done by
        // the case 6 constructor, so every copy keeps the callback in A and the state in B.
        6 -> SuspendCaseLambda(
            capturedB as MutableState<ModelManagerScreenState>,
            capturedA as (String) -> Unit,
            capturedC as ModelManagerViewModel,
            completion as KContinuation<Any?>,
        ) as KContinuation<Unit>

        7 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 7) as KContinuation<Unit>

        8 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 8) as KContinuation<Unit>

        9 -> SuspendCaseLambda(capturedA, capturedB, capturedC, completion as KContinuation<Any?>, 9) as KContinuation<Unit>

        10 -> (SuspendCaseLambda(capturedB, capturedC, completion as KContinuation<Any?>, 10)).also {
            it.capturedA = value
        } as KContinuation<Unit>

        else -> (SuspendCaseLambda(capturedB, capturedC, completion as KContinuation<Any?>, 11)).also {
            it.capturedA = value
        } as KContinuation<Unit>
    }

    /**
     * Each call runs on a new instance from create, so the receiver's own fields are never changed
     * by running a body.
     */
    override fun invoke(scope: CoroutineScope, completion: KContinuation<Any?>): Any? = (create(scope, completion) as SuspendCaseLambda).invokeSuspend(
        Result.success(Unit),
    )

    /**
     * No body reads result, and because invokeSuspend is not a suspend function none of the bodies
     * can suspend; each case's value is returned directly as the lambda's result.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? = when (caseIndex) {
        0 -> {
            val window = (capturedA as MainActivity).window
            val isReasoningDisplayEnabled = capturedB as State<Boolean>
            val isAutoLoopEnabled = capturedC as State<Boolean>
            // The window is secure while either flag is on; for example, reasoning off and auto
            // loop on still adds FLAG_SECURE, which Android uses to keep the window out of
            // screenshots and screen recordings.
            if (isReasoningDisplayEnabled.value || isAutoLoopEnabled.value) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }

        // A null, empty or whitespace-only path skips both the model selection and the callback,
        // so the callback runs only after selectModel has been called.
        1 -> {
            (capturedA as String?)?.takeIf { it.isNotBlank() }?.let { modelPath ->
                (capturedB as ChatViewModel).selectModel(modelPath)
                (capturedC as Function0<*>).invoke()
            }
            Unit
        }

        // Local models are reloaded only when the Boolean state is true and the chat mode is
        // anything other than Imagine.
        2 -> {
            if ((capturedB as MutableState<Boolean>).value && (
                    capturedC as MutableState<ChatMode>
                    ).value != ChatMode.Imagine
            ) {
                (capturedA as ChatViewModel).loadLocalModels()
            }
            Unit
        }

        3 -> {
            val voiceViewModel = capturedA as VoiceConversationViewModel
            // Without microphone permission the conversation does not start and RECORD_AUDIO is
            // requested through the launcher instead.
            if (voiceViewModel.hasMicrophonePermission()) {
                voiceViewModel.start(capturedB as ChatViewModel)
            } else {
                (capturedC as ActivityResultLauncher<String>).launch(
                    android.Manifest.permission.RECORD_AUDIO,
                )
            }
        }

        // The gesture detector runs in a child coroutine of the supplied scope, so this body
        // returns the launched Job at once instead of waiting for the gestures.
        4 -> {
            val scope = capturedA as CoroutineScope
            val target = capturedB as PointerInputScope
            val state = capturedC as TextDragObserver
            // Foundation's down and drag gesture detection for text: its pre-drag and drag
            // detectors run concurrently and neither waits for the other.
            scope.launch { target.detectDownAndDragGesturesWithObserver(state) }
        }

        // This case has no work and yields Unit.
        5 -> Unit

        // With no selected path nothing happens; otherwise the callback receives the path first
        // and the selection is cleared afterwards.
        6 -> {
            (capturedB as MutableState<ModelManagerScreenState>).value.selectedModelPath?.let { path ->
                (
                    capturedA as Function1<String, kotlin.Unit>
                    ).invoke(path)
                (capturedC as ModelManagerViewModel).clearSelection()
            }
            Unit
        }

        // Active models are listed before archived ones, and associate keeps the last entry for a
        // repeated key, so if an id appears in both lists the archived model's metadata wins.
        7 -> {
            val activeModels = capturedA as List<ModelInfo>
            val archivedModels = capturedB as List<ModelInfo>
            val viewModel = capturedC as ModelManagerViewModel
            (activeModels + archivedModels).associate { it.id to viewModel.initialMetadata(it) }
        }

        8 -> {
            val inference = capturedA as LlamaCppEngineImpl
            // The list is read from the ObjectRef when this body runs, so it reflects whatever was
            // stored in the ref by then, not when the lambda was built.
            val promptBoundary = (capturedB as Ref.ObjectRef<*>).element as List<Int>
            inference.tryModelTemplate(promptBoundary, capturedC as String)
        }

        9 -> {
            // multiplatform-settings' suspend wrapper writing to its delegate settings.
            (capturedA as Settings).putString(
                capturedB as String,
                capturedC as String,
            )
        }

        // Returns the GGUF variants found in the repository, sorted by id; a repository with no
        // GGUF files gives an empty list.
        10 -> {
            val scope = capturedA as CoroutineScope
            val repositoryId = capturedB as String
            val repository = capturedC as AIModelRepositoryImpl
            // Hugging Face repository ids take the form namespace/name. Ids
            // without a slash or with traversal segments are rejected before
            // the Hub API path is built from them.
            require(
                '/' in repositoryId &&
                    ".." !in repositoryId,
            ) {
                "Invalid Hugging Face repository."
            }
            val requestUrl = HttpUrl.Builder()
                .scheme("https")
                .host("huggingface.co")
                .addPathSegment("api")
                .addPathSegment("models")
                .addPathSegments(repositoryId.trim('/'))
                .addQueryParameter("blobs", "true")
                .build()
            val request = Request.Builder()
                .url(requestUrl)
                .header("Accept", "application/json")
                .header("User-Agent", "LocalChat-Android/1.0")
                .build()
            // execute blocks the calling thread until the response arrives, and use closes the
            // response even when one of the IOExceptions below is thrown.
            val payload = repository.okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException(repository.httpDownloadError(response.code))
                }
                // A missing body becomes an empty string, which JSONObject rejects, so an empty or
                // non-JSON body ends up as the invalid model details IOException.
                runCatching { JSONObject(response.body?.string().orEmpty()) }
                    .getOrElse { error ->
                        throw IOException("Hugging Face returned invalid model details.", error)
                    }
            }
            // Without a siblings array the loop runs zero times and the result is an empty list.
            val siblings = payload.optJSONArray("siblings")
            val files = mutableListOf<HuggingFaceGgufFile>()
            for (index in 0 until (siblings?.length() ?: 0)) {
                val sibling = siblings?.optJSONObject(index) ?: continue
                val filename = sibling.optString("rfilename")
                if (!filename.endsWith(".gguf", ignoreCase = true)) continue
                // The top-level size is used when positive, otherwise the size in the lfs object,
                // otherwise 0; for example size 0 with lfs size 4000000000 records 4000000000.
                val size = sibling.optLong("size", 0L).takeIf { it > 0L }
                    ?: sibling.optJSONObject("lfs")
                        ?.optLong("size", 0L)
                        ?.takeIf { it > 0L }
                    ?: 0L
                files += HuggingFaceGgufFile(filename, size)
            }
            val selector = HuggingFaceVariantSelector
            val shardPattern = selector.shardedFilePattern
            val modelFiles = files.toList()
            // Files whose names contain mmproj are kept apart and passed to every variant
            // selection, not listed as variants of their own.
            val multimodalFiles = modelFiles.filter { it.fileName.contains("mmproj", ignoreCase = true) }
            // When mmproj files exist they are removed from the weight list by equality; when none
            // exist the full list is used.
            val modelWeightFiles = multimodalFiles
                .takeIf { it.isNotEmpty() }
                ?.let { modelFiles - it.toSet() }
                ?: modelFiles
            val shardedCandidates = mutableMapOf<String, MutableList<Pair<Int, HuggingFaceGgufFile>>>()
            val selections = mutableListOf<HuggingFaceGgufVariant>()
            modelWeightFiles.forEach { file ->
                val shard = shardPattern.matchEntire(file.fileName)
                // A file that does not match the shard pattern becomes a variant on its own,
                // together with all mmproj files.
                if (shard == null) {
                    selections += selector.selectVariant(listOf(file), multimodalFiles)
                } else {
                    // The folder part of the remote path is empty for files at the repository
                    // root, giving a key that starts with a slash.
                    val shardPrefix = file.remotePath
                        .substringBeforeLast('/', missingDelimiterValue = "")
                    // Shards of one model share folder, base name and total shard count.
                    val groupKey = "$shardPrefix/${shard.groupValues[1]}-${shard.groupValues[3]}"
                        .lowercase(Locale.ROOT)
                    // Group 2 of the shard match is the shard number and group 3 the declared
                    // total; the key is lowercased so names differing only in case fall into the
                    // same group.
                    shardedCandidates.getOrPut(groupKey) { mutableListOf() } += shard.groupValues[2].toInt() to file
                }
            }
            shardedCandidates.values.forEach { candidates ->
                val orderedCandidates = candidates.sortedBy { it.first }
                val firstShard = shardPattern.matchEntire(
                    orderedCandidates.first().second.fileName,
                )
                // Candidates are sorted by shard number, so the declared total is read from the
                // lowest-numbered shard.
                val declaredShardCount = firstShard
                    ?.groupValues
                    ?.get(3)
                    ?.toIntOrNull()
                // A group counts only if its numbers are exactly 1 to the declared total; for a
                // total of 3, [1, 2, 3] passes while [1, 3] fails on size and [1, 1, 2] fails the
                // list comparison.
                val hasCompleteShardSet = declaredShardCount != null &&
                    orderedCandidates.size == declaredShardCount &&
                    orderedCandidates.map { it.first } == (1..declaredShardCount).toList()
                // Incomplete or duplicated shard groups are dropped without an error, so they
                // never show up as variants.
                if (hasCompleteShardSet) {
                    selections += selector.selectVariant(
                        orderedCandidates.map { it.second },
                        multimodalFiles,
                    )
                }
            }
            // Sorting by the primary file path (id) gives the same order regardless of sibling order in the
            // response.
            selections.sortedBy { it.id }
        }

        else -> {
            val repository = capturedC as AIModelRepositoryImpl
            val model = capturedB as ModelInfo
            // Cloud models get fixed descriptive values without any file, cache or network access,
            // and this result is not written to the cache.
            if (model.isCloudModel) {
                ModelMetadata(
                    author = model.author,
                    modelSize = "Cloud API",
                    estimatedMemory = "0 MB (Remote)",
                    parameterCount = "Frontier",
                    contextSize = "128k - 1M+",
                    format = "Cloud",
                    quantization = "FP16 / Server",
                    source = "Cloud Provider",
                )
            } else {
                // Only a path that exists as a regular file yields a file; otherwise modelFile and
                // localLastModified stay null.
                val modelFile = model.localPath?.let(::File)?.takeIf { it.isFile }
                val localLastModified = modelFile?.lastModified()
                val cacheKey = repository.metadataCacheKey(model)
                // Cached JSON that fails to parse is treated as a miss; a parsed entry is kept
                // when there is no local file or when its stored lastModified equals the file's
                // current one, so touching the file forces a recompute.
                val cachedMetadata = repository.metadataCache
                    .getString(cacheKey, null)
                    ?.let { rawMetadata ->
                        repository.runCatching {
                            toModelMetadata(rawMetadata)
                        }.getOrNull()
                    }
                    ?.takeIf { metadata ->
                        modelFile == null || metadata.localLastModified == localLastModified
                    }
                // Any exception in the computation below makes the result null, and only a
                // successful result is written back to the cache.
                cachedMetadata ?: repository.runCatching {
                    // Without a local file the GGUF values are both null, so context length and
                    // file type must come from the repository or from fallbacks.
                    val ggufMetadata = modelFile
                        ?.let { file -> repository.readGgufMetadata(file.path) }
                        ?: GgufMetadata(null, null)
                    val repositoryId = model.huggingFaceRepoId
                    // With no Hugging Face repository id, the repository info, config and
                    // tokenizer config all stay null and no network lookups are made.
                    val repositoryInfo = repositoryId?.let(
                        repository::fetchModelJson,
                    )
                    // The config object embedded in the model JSON is preferred; config.json is
                    // fetched separately only when that object is missing.
                    val repositoryConfig = repositoryInfo
                        ?.optJSONObject("config")
                        ?: repositoryId?.let { identifier ->
                            repository.fetchRepositoryJson(identifier, "config.json")
                        }
                    val tokenizerConfig = repositoryId?.let { identifier ->
                        repository.fetchRepositoryJson(identifier, "tokenizer_config.json")
                    }
                    val tags = repository.toStringList(
                        repositoryInfo?.optJSONArray("tags"),
                    )
                    val modelSizeBytes = repository.resolveModelFileSize(model, repositoryInfo)
                    val quantization = repository.resolveQuantization(
                        ggufMetadata.fileType,
                        model.ggufFileName,
                        tags,
                    )
                    // Sources are tried in order and the first positive value wins: GGUF metadata,
                    // then max_position_embeddings, context_length and n_ctx from the config, then
                    // model_max_length from the tokenizer config, then the predefined size.
                    val contextSize = ggufMetadata.contextLength
                        ?: repositoryConfig?.let { repository.optPositiveInt(it, "max_position_embeddings") }
                        ?: repositoryConfig?.let { repository.optPositiveInt(it, "context_length") }
                        ?: repositoryConfig?.let { repository.optPositiveInt(it, "n_ctx") }
                        ?: tokenizerConfig?.let { repository.optPositiveInt(it, "model_max_length") }
                        ?: repository.predefinedContextSize(model)
                    // Walks the same sources in the same order as contextSize so that the label
                    // names the source that produced the value; if even the predefined fallback
                    // returns null, the label is unavailable.
                    val contextSource = when {
                        ggufMetadata.contextLength != null -> "GGUF metadata"
                        repositoryConfig?.let { repository.optPositiveInt(it, "max_position_embeddings") } != null -> {
                            "config.json:max_position_embeddings"
                        }
                        repositoryConfig?.let { repository.optPositiveInt(it, "context_length") } != null -> {
                            "config.json:context_length"
                        }
                        repositoryConfig?.let { repository.optPositiveInt(it, "n_ctx") } != null -> {
                            "config.json:n_ctx"
                        }
                        tokenizerConfig?.let { repository.optPositiveInt(it, "model_max_length") } != null -> {
                            "tokenizer_config.json:model_max_length"
                        }
                        contextSize != null -> "predefined fallback"
                        else -> "unavailable"
                    }
                    // A blank or missing repository author falls back to the model's author,
                    // except that the author "Local" becomes null.
                    val finalAuthor = repositoryInfo?.optString("author")
                        ?.takeIf { it.isNotBlank() }
                        ?: model.author.takeUnless { it == "Local" }
                    repository.logMetadataField(
                        displayName = "author",
                        value = finalAuthor,
                        sourceDetails = if (repositoryInfo != null) {
                            "Hugging Face repository owner"
                        } else {
                            "unavailable"
                        },
                    )
                    repository.logMetadataField(
                        displayName = "parameters",
                        value = model.paramCountLabel,
                        sourceDetails = "model identifier",
                    )
                    repository.logMetadataField(
                        displayName = "format",
                        value = "GGUF",
                        sourceDetails = "selected file extension",
                    )
                    // quantization is a pair whose first value is the quantization itself and
                    // whose second is the source logged here; only the first value reaches the
                    // metadata.
                    repository.logMetadataField(
                        displayName = "quantization",
                        value = quantization,
                        sourceDetails = quantization?.second ?: "unavailable",
                    )
                    repository.logMetadataField(
                        displayName = "modelSize",
                        value = modelSizeBytes,
                        sourceDetails = "local file → HF sibling → Content-Length → predefined",
                    )
                    repository.logMetadataField(
                        displayName = "contextSize",
                        value = contextSize,
                        sourceDetails = contextSource,
                    )
                    // Memory is estimated from the file size, the model, the quantization value
                    // and the resolved context size, and any of the nullable inputs may be absent.
                    val estimatedMemory = repository.estimateMemory(
                        modelSizeBytes = modelSizeBytes,
                        model = model,
                        quantization = quantization?.first,
                        contextSize = contextSize,
                    )
                    repository.logMetadataField(
                        displayName = "estimatedMemory",
                        value = estimatedMemory,
                        sourceDetails = "GGUF size + KV cache + runtime overhead",
                    )
                    // localLastModified is stored with the metadata so a later cache read can tell
                    // whether the local file has changed since this entry was written.
                    ModelMetadata(
                        author = finalAuthor,
                        modelSize = modelSizeBytes?.let(repository::formatBytes),
                        estimatedMemory = estimatedMemory,
                        parameterCount = model.paramCountLabel,
                        contextSize = contextSize?.let(repository::formatContextSize),
                        format = "GGUF",
                        quantization = quantization?.first,
                        source = repositoryId
                            ?.let { "huggingface.co/$it" },
                        localLastModified = localLastModified,
                    ).also { metadata ->
                        repository.metadataCache
                            .edit()
                            .putString(cacheKey, repository.toJson(metadata).toString())
                            .apply()
                    }
                }.getOrNull()
            }
        }
    }
}
