/*
 * Packs several unrelated one-argument callbacks into one Function1, and the integer kind picks
 * which body runs. The bodies attach an image to a chat message, set the app-lock or duress PIN,
 * add a model to a custom cloud provider, turn a downloaded model's JSON manifest into a
 * ModelInfo, advance a set of timed items each frame, and run several input, state and drawing
 * steps. Each secondary constructor fixes a kind and stores its arguments in the four captured
 * slots in its own order. invoke casts those slots back, so a slot holding the wrong type fails
 * with ClassCastException. The manifest body also fills a caller-supplied set of valid paths as it
 * goes.
 */
package app.chat.ui

import android.content.Context
import android.util.Log
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.repository.AIModelRepositoryImpl
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Backs several one-argument lambdas; [kind] selects the body that [invoke] runs.
 */
class MultiCaseLambda(
    val captured1: Any?,
    val captured4: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Kind 3: onResult lands in captured2 and isPanicMode in captured4, the slots case 3 reads
     * them from, so the argument order differs from the primary constructor's.
     */
    constructor(
        manager: AppLockManager,
        onResult: (String) -> Unit,
        context: Context,
        isPanicMode: m0.a1_2,
    ) : this(manager, isPanicMode, onResult, context, 3)

    /**
     * Kind 0: the attachment state goes to captured2, which receives the new ImageAttachment,
     * while the conversation state goes to captured4.
     */
    constructor(
        message: ChatMessage,
        conversationState: m0.a1_2,
        context: Context,
        attachmentState: m0.a1_2,
    ) : this(message, conversationState, attachmentState, context, 0)

    /**
     * Kind 7: transition becomes captured1, startTimeState captured4, scaleRef captured2 and scope
     * captured3, matching the casts in case 7.
     */
    constructor(
        startTimeState: m0.a1_2,
        transition: s.h0_2,
        scaleRef: Ref.FloatRef,
        scope: dc.e0_2,
    ) : this(transition, startTimeState, scaleRef, scope, 7)

    /**
     * Bodies that work by side effect return Unit, case 5 returns a ModelInfo or null, and case 1
     * returns whatever f0.p_2() yields.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val filePath = p1 as String
                val context = captured3 as Context
                val conversationState = captured4 as m0.a1_2
                val message = captured1 as ChatMessage
                // Text that is blank, or equals the localized image-composer string ignoring case,
                // counts as no caption.
                var displayContent: String? = message.content.takeUnless {
                    it.isBlank() || it.equals(context.getString(R.string.chat_composer_image), ignoreCase = true)
                }
                // An assistant image without its own text falls back to the preceding user message
                if (displayContent == null && message.role == MessageRole.ASSISTANT) {
                    val messages = (conversationState.value as ChatConversationUiState).messages
                    // indexOfFirst gives -1 when the message is not in the list and 0 when it is
                    // first, and both leave the caption null. Example: [user "a red fox",
                    // assistant image] gives index 1, and the caption becomes "a red fox".
                    val index = messages.indexOfFirst { it.id == message.id }
                    val previousUserMessage = if (index > 0) {
                        messages.take(index).lastOrNull { it.role == MessageRole.USER }
                    } else {
                        null
                    }
                    displayContent = previousUserMessage?.content?.takeUnless { it.isBlank() }
                }
                // The caption is trimmed here, and a null caption stays null.
                val attachment = ImageAttachment(filePath, displayContent?.trim(), message.id)
                (captured2 as m0.a1_2).value = attachment
                Unit
            }

            1 -> {
                val state = captured4 as f0.q1_2
                val inputService = captured1 as h2.g0_2?
                if (inputService != null && state.b()) {
                    state.e = f0.e1_2.Companion.b(
                        inputService,
                        captured2 as h2.f0_2,
                        state.d,
                        captured3 as h2.q_2,
                        state.t,
                        state.u
                    )
                }
                f0.p_2()
            }

            2 -> {
                val position = (p1 as d1.e_2).a
                val state = captured1 as f0.q1_2
                val focusTarget = captured4 as c1.l_2
                // When state.b() is false, the focus target's a() is called; otherwise the stored
                // keyboard, if one is set, gets b().
                if (!state.b()) {
                    focusTarget.a()
                } else {
                    val keyboard = state.c
                    if (keyboard != null) {
                        (keyboard as u1.o1_2).b()
                    }
                }

                // state.b() is read again here, so the call above can change which path runs.
                if (state.b()) {
                    if (state.a() != f0.i0.Selection) {
                        val layout = state.d()
                        if (layout != null) {
                            val offsetMapping = captured3 as h2.w_2
                            // The position goes through layout.b and then the offset mapping's c,
                            // and the resulting offset is passed as both arguments to a.a_2.l,
                            // e.g. offset 12 gives l(12, 12).
                            val offset = offsetMapping.c(layout.b(position, true))
                            state.t.invoke(
                                h2.f0_2.a(
                                    state.d.c as h2.f0_2,
                                    null,
                                    a.a_2.l(offset, offset),
                                    5
                                )
                            )
                            // The mode switches to Cursor only when the text is non-empty; on
                            // empty text it keeps its current value.
                            if (state.a.a.b.length > 0) {
                                state.k.value = f0.i0.Cursor
                            }
                        }
                    } else {
                        (captured2 as h0.o0_2).e(d1.e_2(position))
                    }
                }
                Unit
            }

            3 -> {
                val pin = p1 as String
                val context = captured3 as Context
                val manager = captured1 as AppLockManager
                val isPanicMode = captured4 as m0.a1_2
                val onResult = captured2 as (String) -> Unit
                // The panic flag picks the target: true stores the entry as the duress PIN, false
                // as the normal PIN, and each reports its own localized success message.
                if (isPanicMode.value as Boolean) {
                    manager.duressPin = (pin)
                    val string = context.getString(R.string.app_lock_panic_set_success)
                    onResult(string)
                } else {
                    manager.pin = (pin)
                    val string = context.getString(R.string.app_lock_pin_set_success)
                    onResult(string)
                }
                Unit
            }

            4 -> {
                val modelName = p1 as String
                val viewModel = captured1 as CloudProvidersViewModel
                // The model is added first, and onResult receives the localized confirmation only
                // after that call returns.
                viewModel.addModelToCustomProvider((captured4 as CustomCloudProvider).id, modelName)
                val onResult = captured2 as (String) -> Unit
                val context = captured3 as Context
                val string = context.getString(
                    R.string.cloud_providers_toast_model_added
                )
                onResult(string)
                Unit
            }

            5 -> {
                val file = p1 as File
                val repo = captured4 as AIModelRepositoryImpl
                val validPaths = captured2 as HashSet<String>
                val modelsDir = captured3 as File
                // Any exception inside, such as malformed JSON or a missing mainPath that makes
                // getString throw, is caught. An early return of null marks a manifest that parses
                // but is rejected.
                val result = runCatching {
                    val manifest = JSONObject(file.readText())
                    val main = repo.safeModelFile(manifest.getString("mainPath"))
                    if (!repo.isGgufFile(main)) return@runCatching null
                    if (repo.hasActiveDownloadArtifacts(main)) return@runCatching null

                    // A missing key and a JSON null are both filtered out here, so a projector is
                    // required only when the manifest names a real path.
                    val mmprojPath = manifest.optString("mmprojPath").takeUnless {
                        it.isBlank() || it == "null"
                    }
                    val mmproj = mmprojPath?.let(repo::safeModelFile)
                    // A named projector must resolve, be a GGUF file and have no active download
                    // artifacts, or the whole manifest is rejected.
                    if (mmprojPath != null && (mmproj == null || !repo.isGgufFile(mmproj) || repo.hasActiveDownloadArtifacts(mmproj))) {
                        return@runCatching null
                    }

                    val filesArray = manifest.optJSONArray("files")
                    // Without a files array the loop runs zero times and splitBytes stays 0, so
                    // the reported size later falls back to the main file's length.
                    val splitLength = filesArray?.length() ?: 0
                    var splitBytes = 0L
                    for (index in 0 until splitLength) {
                        val partPath = filesArray.getString(index)
                        val part = repo.safeModelFile(partPath)
                        if (!repo.isGgufFile(part) || repo.hasActiveDownloadArtifacts(part)) {
                            return@runCatching null
                        }
                        // Both path forms are recorded because they can differ through symlinks or
                        // relative segments. Entries are added as each file passes, so they stay
                        // in the set even if a later check returns null.
                        validPaths += part.canonicalPath
                        validPaths += part.absolutePath
                        splitBytes += part.length()
                    }
                    validPaths += main.canonicalPath
                    validPaths += main.absolutePath

                    // The catalog is consulted only when the main file sits directly in modelsDir,
                    // compared by canonical path. An entry matches by filename or by manifest id,
                    // both ignoring case.
                    val predefined = main.parentFile?.takeIf {
                        it.canonicalPath == modelsDir.canonicalPath
                    }?.let {
                        PredefinedModelCatalog.models.firstOrNull { predefined ->
                            predefined.filename.equals(
                                main.name,
                                ignoreCase = true
                            ) || predefined.id.equals(
                                manifest.optString("id"),
                                ignoreCase = true
                            )
                        }
                    }

                    // A catalog model must be at least 90% of its expected size and have its projector
                    if (predefined != null && predefined.fileSizeBytes > 0L && main.length() < (predefined.fileSizeBytes * 0.9).toLong() || predefined?.mmprojFilename != null && mmproj == null) {
                        // Because && binds tighter than ||, this rejects either an undersized
                        // catalog file or a catalog entry whose projector file is absent. Example:
                        // an expected 4,000,000,000 bytes gives a floor of 3,600,000,000.
                        return@runCatching null
                    }

                    var displayName = manifest.optString("name")
                    if (displayName.isBlank()) {
                        displayName = main.nameWithoutExtension
                    }
                    // A catalog display name wins. Otherwise the manifest name, or the file name
                    // without extension when that name is blank, goes through cleanDisplayName.
                    val displayNameMapped = predefined?.displayName ?: PredefinedModelCatalog.cleanDisplayName(
                        displayName,
                        main.name
                    )
                    val rawId = manifest.optString("id")
                    val resolvedId = if (rawId.isBlank()) main.nameWithoutExtension else rawId
                    // A repo id "owner/model" yields "model", and an id with no slash is kept
                    // whole. Without a catalog match, the manifest author is used, defaulting to
                    // "Hugging Face".
                    val processorName = predefined?.repoId?.let { it.substringAfterLast('/', it) }
                        ?: manifest.optString("author").ifBlank { "Hugging Face" }
                    val descriptionText = manifest.optString("description").ifBlank { "Downloaded model" }
                    val downloadsCount = manifest.optLong("downloads", 0L)
                    // A split model reports the sum of its parts instead of the main file's
                    // length, e.g. parts of 2,000 MB and 1,500 MB give 3,500 MB.
                    val fileSize = if (splitBytes > 0L) splitBytes else main.length()

                    ModelInfo(
                        id = resolvedId,
                        author = processorName,
                        displayName = displayNameMapped,
                        description = descriptionText,
                        usageCount = downloadsCount,
                        fileSizeBytes = fileSize,
                        ggufFileName = main.name,
                        huggingFaceRepoId = predefined?.repoId ?: manifest.optString("repoId").takeUnless {
                            it.isBlank() || it == "null"
                        },
                        localPath = main.absolutePath,
                        mmprojFilename = mmproj?.name,
                        mmprojLocalPath = mmproj?.absolutePath
                    )
                }
                // Failures are logged and then dropped, so a broken manifest yields null just like
                // a rejected one.
                result.onFailure { error ->
                    Log.w(
                        "AIModelRepository",
                        "Ignoring invalid model manifest ${file.absolutePath}",
                        error
                    )
                }
                result.getOrNull()
            }

            6 -> {
                val viewModelObj = p1 as s.j_2
                val onTransformed = captured2 as ((Any?) -> Unit)?
                val holder = captured1 as s.d_2
                // s.e_2.t runs before the value is read, and then holder.c is applied to the
                // current value.
                s.e_2.t(viewModelObj, holder.c)
                val valueState = viewModelObj.e
                val transformed = holder.c(valueState.value)
                // Only a changed value is written to both states, sets the BooleanRef to true and
                // calls viewModelObj.a(). The callback gets the holder in both branches, and when
                // the value changed it runs before a().
                if (transformed != valueState.value) {
                    holder.c.c.value = transformed
                    (captured4 as s.l_2).c.value = transformed
                    onTransformed?.invoke(holder)
                    viewModelObj.a()
                    (captured3 as Ref.BooleanRef).element = true
                } else {
                    onTransformed?.invoke(holder)
                }
                Unit
            }

            7 -> {
                val frameTime = (p1 as Number).toLong()
                val scope = captured3 as dc.e0_2
                val scaleRef = captured2 as Ref.FloatRef
                val transition = captured1 as s.h0_2
                val startTimeState = (captured4 as m0.a1_2).value as m0.x2_2?
                val currentTime = if (startTimeState != null) (startTimeState.value as Number).toLong() else frameTime
                val items = transition.a
                // The origin resets when transition.c still holds the Long.MIN_VALUE sentinel or
                // the scale read from the coroutine context has changed. Every item is then
                // flagged so it re-bases its own offset below.
                if (transition.c == Long.MIN_VALUE || scaleRef.element != s.e_2.o(scope.coroutineContext)) {
                    transition.c = frameTime
                    val size = items.d
                    val content = items.b
                    var index = 0
                    while (index < size) {
                        (content[index] as s.f0_2).n = true
                        index++
                    }
                    scaleRef.element = s.e_2.o(scope.coroutineContext)
                }

                val scale = scaleRef.element
                // A zero scale skips the division: each item's h is set to i.d at once and
                // re-flagged, and transition.d is left as it was.
                if (scale == 0f) {
                    val size = items.d
                    val content = items.b
                    var index = 0
                    while (index < size) {
                        val item = content[index] as s.f0_2
                        item.h.value = item.i.d
                        item.n = true
                        index++
                    }
                } else {
                    // Elapsed time is divided by the scale, e.g. a current time of 1,500,000,000
                    // with an origin of 1,000,000,000 at scale 2 gives 250,000,000.
                    val elapsedTime = ((currentTime - transition.c) / scale).toLong()
                    var allFinished = true
                    val size = items.d
                    val content = items.b
                    var index = 0
                    while (index < size) {
                        val item = content[index] as s.f0_2
                        if (!item.m) {
                            item.p.b.value = false
                            // A flagged item records the current elapsed time as its offset, so
                            // its play time restarts from 0.
                            if (item.n) {
                                item.n = false
                                item.o = elapsedTime
                            }
                            val playTime = elapsedTime - item.o
                            item.h.value = item.i.f(playTime)
                            // Items with m set are skipped on later frames, and transition.d stays
                            // true while any item is still unfinished.
                            item.m = item.i.e(playTime)
                        }
                        if (!item.m) allFinished = false
                        index++
                    }
                    transition.d.value = !allFinished
                }
                return Unit
            }

            else -> {
                // Any kind other than 0 to 7 runs this body.
                val drawScope = p1 as r1.s0_2
                val rootDelegate = (captured1 as OffsetMappingWrapper).delegate as o0.f_2
                val mainDelegate = captured4 as x.x0_2
                val parentDelegate = captured2 as IntArray
                val branchDelegate = captured3 as r1.n0_2

                var index = 0
                val count = rootDelegate.d
                val content = rootDelegate.b
                // Each of the first count entries is passed along with the matching IntArray
                // element and branchDelegate's layout direction, so the array needs at least count
                // elements.
                while (index < count) {
                    mainDelegate.b(
                        drawScope,
                        content[index] as x.v0_2,
                        parentDelegate[index],
                        branchDelegate.layoutDirection
                    )
                    index++
                }
                Unit
            }
        }
    }
}
