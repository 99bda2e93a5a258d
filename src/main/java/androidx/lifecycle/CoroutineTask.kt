/*
 * Runs one of several small coroutine bodies from a single suspend-lambda class that can be
 * started with a CoroutineScope receiver, and the label picks which body runs. Each instance holds
 * a label, a value and a captured object. invoke calls create to copy the instance for the new
 * continuation, then runs invokeSuspend once. Each branch casts value and captured to the types it
 * needs and returns its result directly. The branches register lifecycle observers, complete a
 * cancellable continuation from a Callable, update Compose state, call view models, check images
 * before engine preparation, and scan a models directory into a sorted, de-duplicated list.
 */
package androidx.lifecycle

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.chat.ui.ChatMode
import app.chat.ui.MultiCaseLambda
import app.chat.ui.setMenuVisible
import app.common.ModelComparator
import app.model.download.ModelFileFilter
import app.model.download.ModelFileLambda
import app.palette.OrbTextureView
import app.palette.VoicePackPalette
import app.palette.VoiceState
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.notebook.NotebooksViewModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.ThreadState
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import java.io.File
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException

internal class CoroutineTask : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Labels 0 to 10 have their own branches in invokeSuspend, and every other label runs the
     * model-scan branch.
     */
    val label: Int
    /**
     * Holds the branch's main input; for labels 0, 4 and 11, create replaces it with the receiver
     * scope.
     */
    var value: Any?
    val captured: Any?

    constructor(block: () -> Any?, continuation: Continuation<Any?>?) : super(2, continuation) {
        // A blocking-call task always gets label 4, and its value stays null until create fills in
        // the scope.
        label = 4
        value = null
        captured = block
    }

    constructor(value: Any?, captured: Any?, continuation: Continuation<Any?>?, label: Int) : super(2, continuation) {
        this.label = label
        this.value = value
        this.captured = captured
    }

    constructor(captured: Any?, continuation: Continuation<Any?>?, label: Int) : super(2, continuation) {
        this.label = label
        this.value = null
        this.captured = captured
    }

    /**
     * Labels 0, 4 and 11 read value as a CoroutineScope, so the copy stores the scope passed in;
     * the other labels keep the value given at construction.
     */
    override fun create(obj: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val chosenValue = when (label) {
            0, 4, 11 -> obj
            else -> value
        }
        @Suppress("UNCHECKED_CAST")
        return CoroutineTask(chosenValue, captured, continuation as Continuation<Any?>, label)
    }

    /**
     * Each call works on a fresh copy, so the receiver instance is never run itself.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as CoroutineTask).invokeSuspend(Result.success(Unit))
    }

    /**
     * The incoming result is never read, and each branch works only from value and captured.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(obj: Result<Any?>): Any? = when (label) {
        0 -> {
            val coroutineScope = value as CoroutineScope
            val lifecycleCoroutineScope = captured as LifecycleCoroutineScope
            val lifecycle = lifecycleCoroutineScope.lifecycle

            // The observer is added only while the lifecycle is at least INITIALIZED; otherwise
            // the scope's context is cancelled so its jobs stop.
            if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                lifecycle.addObserver(lifecycleCoroutineScope)
            } else {
                coroutineScope.coroutineContext.cancel()
            }
            Unit
        }

        1 -> {
            val continuation = captured as CancellableContinuation<Any?>
            try {
                // A throw from call() is passed to the continuation as a failure instead of
                // escaping this coroutine.
                continuation.resumeWith(Result.success((value as Callable<*>).call()))
            } catch (e: Throwable) {
                continuation.resumeWith(Result.failure(e))
            }
            Unit
        }

        2 -> {
            val state = value as State<Boolean>
            // The menu is only ever shown here; a false state leaves it as it is.
            if (state.value) {
                setMenuVisible(captured as MutableState<Boolean>, true)
            }
            Unit
        }

        3 -> {
            val modeState = value as MutableState<ChatMode>
            // Imagine mode falls back to Ask when canUseImageStudio() returns false; other modes
            // are left untouched.
            if (modeState.value == ChatMode.Imagine) {
                val tierState = captured as MutableState<SubscriptionTier>
                if (!tierState.value.canUseImageStudio()) {
                    modeState.value = ChatMode.Ask
                }
            }
            Unit
        }

        4 -> {
            val coroutineContext = (value as CoroutineScope).coroutineContext
            val block = captured as () -> Any?
            try {
                val job = coroutineContext.job
                val threadState = ThreadState(job)
                // Because onCancelling and invokeImmediately are both true, the handler is
                // notified when cancellation starts, or at once if the job is already cancelling.
                threadState.cancelHandle = if (job is JobSupport) {
                    job.invokeOnCompletionInternal(true, true, threadState)
                } else {
                    job.invokeOnCompletion(true, true, threadState::invoke)
                }
                // Leaves the loop once the state is working (0) or already being interrupted (2, 3)
                val stateUpdater = ThreadState.stateUpdater
                while (true) {
                    val state = stateUpdater.get(threadState)
                    if (state != 0) {
                        if (state != 2 && state != 3) {
                            ThreadState.invalidState(state)
                        }
                    } else if (!stateUpdater.compareAndSet(threadState, state, 0)) {
                        continue
                    }
                    break
                }
                // The block's return value is this branch's result, and clearInterrupt runs
                // whether the block returns or throws.
                try {
                    block.invoke()
                } finally {
                    threadState.clearInterrupt()
                }
            } catch (e: InterruptedException) {
                throw CancellationException("Blocking call was interrupted due to parent cancellation").initCause(e)
            }
        }

        5 -> {
            // The view is read from the state when this runs; while it is null, the update is
            // skipped.
            val view = (captured as MutableState<*>).value as OrbTextureView?
            view?.setVoiceState(value as VoiceState)
            Unit
        }

        6 -> {
            val view = (captured as MutableState<*>).value as OrbTextureView?
            view?.setPalette(value as VoicePackPalette)
            Unit
        }

        7 -> {
            (value as ModelManagerViewModel).loadMetadataForModel(captured as ModelInfo)
            Unit
        }

        8 -> {
            (value as NotebookDetailViewModel).loadNotebook(captured as String)
            Unit
        }

        9 -> {
            (value as NotebooksViewModel).notebookRepo.deleteNotebook(captured as String)
            Unit
        }

        10 -> {
            // Each image path is checked and replaced by the engine's prepared bytes under the
            // same key. The first failing require throws IllegalArgumentException and ends the
            // whole mapping. For example, a 0-byte file or a 31,457,280-byte file fails the size
            // check.
            val images = value as Map<Any?, String>
            val engineImpl = captured as LlamaCppEngineImpl
            images.mapValues { entry ->
                val file = File(entry.value)
                require(file.isFile) { "An attached image is no longer available." }
                // Accepts non-empty files of at most 24 MiB
                require(file.length() in 1L..25_165_824L) { "An attached image is too large to process." }
                engineImpl.prepareVisionImageBytes(file)
            }
        }

        else -> {
            val coroutineScope = value as CoroutineScope
            val aIModelRepositoryImpl = captured as AIModelRepositoryImpl
            val modelsDir = aIModelRepositoryImpl.modelsDir

            // Canonicalizing the root first means both walks, and the paths they yield, start from
            // one resolved directory.
            val canonicalParent = modelsDir.canonicalFile
            // Both walks share this set. The first list is built with toList before the second
            // walk starts, so whatever the first pass records here is already present when the
            // second filter runs.
            val seenPaths = HashSet<String>()

            val orphanedModels = canonicalParent.walk(FileWalkDirection.TOP_DOWN)
                .filter(ModelFileLambda.FILE_FILTER as (File) -> Boolean)
                .map(
                    MultiCaseLambda(coroutineScope, aIModelRepositoryImpl, seenPaths, canonicalParent, 5)
                        as (File) -> ModelInfo
                )
                .toList()

            // Sharded models are appended after the orphaned ones, so when two entries share a
            // path key, the first-walk entry is kept.
            canonicalParent.walk(FileWalkDirection.TOP_DOWN)
                .filter(ModelFileFilter(aIModelRepositoryImpl, 0, seenPaths) as (File) -> Boolean)
                .map(ModelFileFilter(aIModelRepositoryImpl, canonicalParent) as (File) -> ModelInfo)
                .toList()
                .let { shardedModels ->
                    orphanedModels + shardedModels
                }
                .let { allModels ->
                    val uniqueModels = mutableSetOf<String>()
                    // Keeps the first model for each key: the canonical local path, the raw path
                    // if canonicalizing throws, or the id when there is no local path.
                    allModels.filter { model ->
                        val key = model.localPath?.let {
                            try {
                                File(it).canonicalPath
                            } catch (e: Throwable) {
                                it
                            }
                        } ?: model.id
                        uniqueModels.add(key)
                    }
                }
                .let { models ->
                    val seenIds = mutableSetOf<String>()
                    models.map { model ->
                        var currentModel = model
                        // A repeated id gets a suffix. For example, a second "llama" at
                        // /data/models/b/llama.gguf becomes "llama_b". If the parent is "models"
                        // or blank, the file name without .gguf is used instead, giving
                        // "llama_llama". With no path, six characters of a random UUID are used.
                        if (!seenIds.add(currentModel.id)) {
                            val parentFolder = currentModel.localPath?.let {
                                File(it).parentFile?.name
                            }
                            val subfolderName = parentFolder.takeIf { it != null && it.isNotBlank() && it != "models" }
                                ?: currentModel.localPath?.let {
                                    it.substringAfterLast(File.separatorChar, it).removeSuffix(".gguf")
                                }
                                ?: UUID.randomUUID().toString().take(6)

                            val newId = "${currentModel.id}_$subfolderName"
                            // The new id is recorded too, so a later model with exactly that id is
                            // renamed as well.
                            seenIds.add(newId)
                            currentModel = currentModel.copy(id = newId)
                        }
                        currentModel
                    }
                }
                .let { dedupedModels ->
                    dedupedModels.sortedWith(ModelComparator(3))
                }
        }
    }
}
