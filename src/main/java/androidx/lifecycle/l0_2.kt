/*
 * Bundles many unrelated suspend actions into one callable type, with the integer kind fixed at
 * construction choosing which branch of invoke runs. Each constructor fills first, second and, for
 * image loading only, size; the value passed to invoke acts as a third operand for branches that
 * read it. Some branches drive view models directly, one builds a nested instance of kind 1 and
 * runs it in a child scope, and kind 26 hands off to wipeCloud, which calls deleteFrom once per
 * remote table. Kind 7 loads images, reads from and writes to the shared ThumbnailCache, and
 * returns the image instead of Unit.
 */
package androidx.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import com.veldafen.ai.PointerCoroutine
import com.veldafen.ai.R
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.saved.SavedMessagesViewModel
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel
import events.DataControlEvent
import flows.EventCollector
import flows.MutateBlock
import flows.NotebookCollector
import io.github.jan.supabase.postgrest.postgrest
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import ui.CountingCollector
import ui.SpeechState
import app.chat.ui.StateUpdateHandler
import ui.ThumbnailCache

/**
 * Suspend blocks shared by several screens; [kind] selects the block that runs,
 * [first] and [second] hold the values it works on.
 */
class l0_2 private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val size: Int
) : suspend (Any?) -> Any? {

    /**
     * Builds an instance of kind 7, with context and path as its operands and size as the edge
     * length the image is scaled toward.
     */
    constructor(size: Int, context: Context, path: String, completion: Continuation<*>?) :
        this(7, context, path, size)

    /**
     * Lets the caller choose kind; size stays 0 because only kind 7 reads it.
     */
    constructor(first: Any?, second: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, first, second, 0)

    /**
     * Leaves first null, so it suits only branches that read second and the receiver.
     */
    constructor(second: Any?, completion: Continuation<*>?, kind: Int) :
        this(kind, null, second, 0)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(receiver: Any?): Any? {
        // Any kind outside 0 to 28, negative values included, falls to the rotating-index branch
        // at the end.
        return when (kind) {
            0 -> {
                (second as suspend (CoroutineScope) -> Any?).invoke(receiver as CoroutineScope)
                Unit
            }
            1 -> {
                // The lambda's receiver is ignored here; only the two stored operands are used.
                u.h0_2.f(first as o1.h0_2, b0.d_2(second as b0.n0_2, null, 0))
                Unit
            }
            2 -> {
                // Stores the current receiver as first of a kind 1 instance, so the nested block
                // still sees it even though coroutineScope passes in its own scope.
                coroutineScope(l0_2(receiver, second, null, 1))
                Unit
            }
            3 -> {
                val node = first as c0.j_2
                // Uses node.u as a fallback when the lookup for c0.c_2.a yields null.
                val parent = node.c(c0.c_2.a) as c0.d_2? ?: node.u
                val coordinates = node.v
                // Nothing is forwarded when coordinates are missing or their l() check fails.
                if (coordinates != null && coordinates.l()) {
                    parent.S(coordinates, second as bd.j_2)
                }
                Unit
            }
            4 -> {
                val chat = first as ChatViewModel
                chat.chatHistory.deleteChats(second as Collection<String>)
                // Referenced paths are read only after the deletion, so documents used only by the
                // removed chats drop out of the keep set and get pruned.
                val referencedPaths = chat.chatHistory.getReferencedDocumentPaths()
                // The document still attached to the input must survive the pruning
                val pendingPath = chat._uiState.value.attachedDocument?.textPath
                // For example, referenced paths [a, b] plus a pending attachment c give a keep set
                // of [a, b, c]; with no attachment it stays [a, b].
                val keepPaths = referencedPaths + (if (pendingPath != null) listOf(pendingPath) else emptyList())
                chat.documentAttachmentStore.pruneOrphans(keepPaths)
                // Sync runs last, once both the chat deletion and the pruning are done.
                chat.autoSync()
                Unit
            }
            5 -> {
                delay(120L)
                (first as ChatViewModel).aiModelEngine.preparePrompt(second as ArrayList<ChatMessage>)
                Unit
            }
            6 -> {
                val chat = first as ChatViewModel
                val message = second as ChatMessage
                // Toggles the saved state of the message
                if (!chat.savedMessages.isSaved(message.id)) {
                    chat.savedMessages.save(message.id, message.content, message.thinkingContent)
                    // The UI's saved ID set is updated in step with the repository, adding the ID
                    // when saving and removing it when deleting.
                    chat._uiState.update { it.copy(savedMessageIds = it.savedMessageIds + message.id) }
                } else {
                    chat.savedMessages.delete(message.id)
                    chat._uiState.update { it.copy(savedMessageIds = it.savedMessageIds - message.id) }
                }
                // Sync runs after either branch.
                chat.autoSync()
                Unit
            }
            7 -> {
                val context = first as Context
                val path = second as String
                // Images are cached per path and requested size
                val cacheKey = path + "-" + size
                val cache = ThumbnailCache.cache
                val cached = cache.get(cacheKey) as e1.m0_2?
                if (cached != null) {
                    cached
                } else {
                    runCatching {
                        // Falls back to treating the string as a plain file path when the storage
                        // manager cannot resolve it.
                        val file = ImageStorageManager.resolveFile(context, path) ?: File(path)
                        if (!file.exists() || !file.isFile || file.length() <= 0L) {
                            // Because runCatching is inline, this return leaves invoke itself with
                            // null and nothing is cached.
                            return null
                        }
                        val bounds = BitmapFactory.Options()
                        bounds.inJustDecodeBounds = true
                        // With inJustDecodeBounds only the dimensions are read into bounds, so no
                        // pixels are allocated.
                        BitmapFactory.decodeFile(file.absolutePath, bounds)
                        val outWidth = bounds.outWidth
                        val outHeight = bounds.outHeight
                        if (outWidth <= 0 || outHeight <= 0) {
                            return null
                        }
                        // Power-of-two subsampling towards the requested size
                        val largest = maxOf(outWidth, outHeight)
                        var sampleSize = 1
                        if (largest > size) {
                            val half = largest / 2
                            // Worked example: a 4000x3000 image at size 256 has half = 2000;
                            // sampleSize goes 1→2→4→8, stopping when 2000/8 = 250 < 256, so
                            // decoding yields about 500x375.
                            while (half / sampleSize >= size) {
                                sampleSize *= 2
                            }
                        }
                        // A missing or unreadable EXIF block counts as orientation 1, which means
                        // no rotation.
                        val orientation = runCatching {
                            ExifInterface(file.absolutePath).getAttributeInt("Orientation", 1)
                        }.getOrDefault(1)
                        // Follows the standard EXIF orientation codes: 3 is upside down, 6 and 8
                        // are quarter turns, and mirrored codes get no rotation.
                        val rotation = when (orientation) {
                            3 -> 180.0f
                            6 -> 90.0f
                            8 -> 270.0f
                            else -> 0.0f
                        }
                        val options = BitmapFactory.Options()
                        options.inSampleSize = sampleSize
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888
                        var bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return null
                        if (rotation != 0.0f) {
                            val matrix = Matrix()
                            matrix.postRotate(rotation)
                            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                            // createBitmap may return the same bitmap; it is recycled only when a
                            // new copy was made, so the bitmap still in use is never freed.
                            if (rotated != bitmap) {
                                bitmap.recycle()
                            }
                            bitmap = rotated
                        }
                        val image = e1.f_2(bitmap)
                        // Only successful decodes are cached, so failures are retried on the next
                        // request.
                        cache.put(cacheKey, image)
                        image
                    }.getOrNull() as e1.m0_2?
                }
            }
            8 -> {
                u.b2_2.d(receiver as o1.h0_2, null, StateUpdateHandler(second as m0.a1_2, 0))
                Unit
            }
            9 -> {
                val visible = second as m0.a1_2
                // The flag is read once before the delay; a change during the wait does not stop
                // the call.
                if (!(visible.value as Boolean)) {
                    return Unit
                }
                delay(120L)
                (first as c1.l_2).a()
                Unit
            }
            10 -> {
                val voice = first as VoiceConversationViewModel
                // The session runs to completion inside this block, and failures are caught here
                // instead of propagating.
                try {
                    voice.runSession(second as ChatViewModel)
                } catch (e: Throwable) {
                    val job = voice.sessionJob
                    // A failure is reported only while the session job is still active; if the job
                    // is missing or already finished, the exception is dropped and no state change
                    // happens.
                    if (job != null && job.isActive) {
                        voice.transition(
                            SpeechState.FAILURE,
                            errorMessage = e.message ?: "Voice conversation stopped unexpectedly."
                        )
                    }
                }
                Unit
            }
            11 -> {
                u.b2_2.d(first as o1.h0_2, null, f0.o_2(second as h0.o0_2, 1))
                Unit
            }
            12 -> {
                (first as ModelManagerViewModel).modelSettings.save(second as ModelSettingsEntity)
                Unit
            }
            13 -> {
                val collector = receiver as FlowCollector<Any?>
                // The counter starts at zero and is shared with the CountingCollector, which
                // forwards to the downstream collector; the branch returns whatever collect
                // returns.
                val counter = kotlin.jvm.internal.c0_2(0)
                (second as hc.z_2).collect(CountingCollector(counter, 6, collector))
            }
            14 -> {
                (receiver as o1.h0_2).F0(h0.y_2(second as f0.v_2, null, 0))
                Unit
            }
            15 -> {
                coroutineScope(PointerCoroutine(receiver as o1.h0_2, second as f0.a1_2, null, 4))
                Unit
            }
            16 -> {
                // Notebooks without messages leave y.s_2 untouched.
                if ((first as Notebook).messages.isNotEmpty()) {
                    y.s_2.f(second as y.s_2, 0)
                }
                Unit
            }
            17 -> {
                val notebookDetail = first as NotebookDetailViewModel
                // Collects for as long as the notebook flow stays open, so this branch finishes
                // only when the flow completes or the coroutine is cancelled.
                notebookDetail.notebookRepo.observeNotebook(second as String)
                    .collect(NotebookCollector(notebookDetail, 1))
                Unit
            }
            18 -> {
                (second as hc.e_2).c(receiver as fc.w_2)
                Unit
            }
            19 -> {
                (second as hc.f_2).f(receiver as FlowCollector<Any?>)
                Unit
            }
            20 -> {
                (second as FlowCollector<Any?>).emit(receiver)
                Unit
            }
            21 -> {
                (first as SavedMessagesViewModel).repository.delete(second as String)
                Unit
            }
            22 -> {
                val animation = (first as h3.q_2).c as s.d_2
                s.d_2.b(animation, 0.0f, second as s.k_2, null)
                Unit
            }
            23 -> {
                (first as w.k_2).a.collect(EventCollector(1, second as w0.u_2))
            }
            24 -> {
                val owner = second as k0.y1_2
                u.b2_2.d(receiver as o1.h0_2, k0.v1(owner, null, 0), k0.u1_2(owner, 1))
                Unit
            }
            25 -> {
                val owner = first as k0.y1_2
                val active = owner.i
                // The active flag stays true for the whole block and is reset in finally, even on
                // cancellation or an exception.
                active.value = true
                try {
                    coroutineScope(MutateBlock(t.a1_2.UserInput, owner.n, second as m0.u2_2, owner.m, null))
                } finally {
                    active.value = false
                }
                Unit
            }
            26 -> {
                wipeCloud(second as DataControlsViewModel)
                Unit
            }
            27 -> {
                (first as DeviceSettingsViewModel).repo.save(second as DeviceSettingsEntity)
                Unit
            }
            28 -> {
                (second as DeviceSettingsViewModel).repo.save(receiver as DeviceSettingsEntity)
                Unit
            }
            else -> {
                val items = first as List<*>
                val index = second as m0.i1_2
                // Advances to the next item every three seconds, wrapping around
                delay(3000L)
                while (true) {
                    // With three items the index goes 0→1→2→0; a value is shown for three seconds
                    // before the first advance, and the loop ends only when the coroutine is
                    // cancelled.
                    index.i((index.h() + 1) % items.size)
                    delay(3000L)
                }
            }
        }
    }

    /**
     * Checks for a signed-in user, deletes that user's rows from each synced table in order, then
     * refreshes the storage metrics and emits a toast. Any exception along the way is logged and
     * reported as an error event.
     */
    private suspend fun wipeCloud(dataControls: DataControlsViewModel) {
        try {
            val user = dataControls.authRepository.getCurrentUser().value
            // Without a signed-in user nothing is deleted and only an error event is sent.
            if (user == null) {
                dataControls._events.emit(DataControlEvent.Error("Not signed in to cloud"))
                return
            }
            // Deletions run one after another; if one throws, the later tables are left alone
            // while rows already deleted stay deleted.
            deleteFrom(dataControls, user, "synced_chats")
            deleteFrom(dataControls, user, "synced_messages")
            deleteFrom(dataControls, user, "synced_saved_messages")
            deleteFrom(dataControls, user, "synced_plugins")
            deleteFrom(dataControls, user, "synced_notebooks")
            deleteFrom(dataControls, user, "synced_notebook_messages")
            deleteFrom(dataControls, user, "synced_notebook_notes")
            deleteFrom(dataControls, user, "synced_notebook_sources")
            // Metrics are refreshed only after every table delete has succeeded.
            dataControls.refreshStorageMetrics()
            dataControls._events.emit(DataControlEvent.ToastMessage(R.string.data_controls_wiped_cloud_toast))
        } catch (e: Exception) {
            Log.e("DataControlsViewModel", "Failed to wipe cloud data", e)
            // Falls back to a fixed message when the exception has no localized message.
            dataControls._events.emit(DataControlEvent.Error(e.localizedMessage ?: "Failed to wipe cloud backup"))
        }
    }

    private suspend fun deleteFrom(dataControls: DataControlsViewModel, user: AuthUser, table: String) {
        // Removes every row in the given table whose user_id equals the current user's ID; rows of
        // other users are matched out by the filter.
        dataControls.supabase.postgrest[table].delete {
            filter {
                eq("user_id", user.id)
            }
        }
    }
}
