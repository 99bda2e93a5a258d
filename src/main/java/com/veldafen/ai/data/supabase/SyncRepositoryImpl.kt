/*
 * Syncs local chats, messages, saved messages, plugins and notebooks with per-user Supabase
 * tables, sealing each record's JSON with the EncryptionManager under its own id before upload and
 * opening it after download. Each download reads all of the user's rows for a kind and works out
 * which ids were deleted. A deleted id is either flagged remotely, or was synced from this device
 * before and is no longer live remotely. The newer side is kept by updatedAt, and the result goes
 * to the local writers. Uploads seal the records changed since a timestamp and upsert them. The
 * per-user synced-id sets in SharedPreferences are shared between tombstone pushing, download and
 * upload; they let a download tell a remote deletion from a local record that was never uploaded.
 */
package com.veldafen.ai.data.supabase

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.sync.ChatSyncBlock
import app.sync.ClearCloudDataContinuation2
import app.sync.CloudSyncTask
import app.sync.EncryptedChatContent
import app.sync.EncryptedMessageContent
import app.sync.EncryptedNotebookContent
import app.sync.EncryptedNotebookMessageContent
import app.sync.EncryptedNotebookNoteContent
import app.sync.EncryptedNotebookSourceContent
import app.sync.EncryptedPluginContent
import app.sync.EncryptedSavedMessageContent
import app.sync.JsonConfigurator
import app.sync.SyncChunkWriter
import app.sync.SyncRepository
import app.sync.SyncTombstonePusher
import app.sync.SyncTriggerTask
import app.sync.SyncedChatDto
import app.sync.SyncedMessageDto
import app.sync.SyncedNotebookDto
import app.sync.SyncedNotebookMessageDto
import app.sync.SyncedNotebookNoteDto
import app.sync.SyncedNotebookSourceDto
import app.sync.SyncedPluginDto
import app.sync.SyncedSavedMessageDto
import app.sync.fetchNotebookMessages
import app.sync.fetchNotebookNotes
import app.sync.fetchNotebookSources
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.ChatEntity
import com.veldafen.ai.data.local.DocumentAttachmentStore
import com.veldafen.ai.data.local.MessageEntity
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.data.local.PluginEntity
import com.veldafen.ai.data.local.SavedMessageEntity
import com.veldafen.ai.data.local.TombstoneType
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.NotebookSource
import com.veldafen.ai.domain.model.SyncStatus
import com.veldafen.ai.domain.security.EncryptedPayload
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import security.EncryptionManager

/**
 * End-to-end-encrypted sync with Supabase. Every row sent holds only `encrypted_data`: the record's
 * JSON sealed with the sync key (AES-GCM, bound to the record id). The steps of a run are in
 * app/sync (CloudSyncTask, the tombstone pusher, ChatSyncBlock, SyncChunkWriter, ...).
 */
class SyncRepositoryImpl(
    val context: Context,
    val supabase: SupabaseClient,
    database: ChatDatabase,
    val authRepository: AuthRepositoryImpl,
    val encryptionManager: EncryptionManager,
    val notebookRepository: NotebookRepository,
    val documentAttachmentStore: DocumentAttachmentStore,
) : SyncRepository {

    val chatDao = database.chatDao()
    val messageDao = database.messageDao()
    val savedMessageDao = database.savedMessageDao()
    val pluginDao = database.pluginDao()
    val syncTombstoneDao = database.syncTombstoneDao()

    /**
     * The key names used here, synced_<kind>_ids_<userId>, are the ones DecoyManager removes from
     * this same preferences file by their literal names, so renaming a kind here would leave its
     * set behind after a wipe.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val _syncStatus = MutableStateFlow<SyncStatus>(SyncStatus.NotSignedIn)
    override val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    val _lastSyncTimestamp = MutableStateFlow<Long?>(null)
    override val lastSyncTimestamp: StateFlow<Long?> = _lastSyncTimestamp.asStateFlow()

    /**
     * Sync counts as enabled when the preference has never been written.
     */
    val _isSyncEnabled = MutableStateFlow(prefs.getBoolean(KEY_SYNC_ENABLED, true))
    override val isSyncEnabled: StateFlow<Boolean> = _isSyncEnabled.asStateFlow()

    val syncMutex = Mutex()
    var lastSyncExecutionTime = 0L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The same Json instance both seals and opens, so a record's field names encode and decode the
     * same way in both directions.
     */
    private val json = Json(builderAction = JsonConfigurator.STANDARD)

    init {
        // Follows the signed-in user: a first sync for a user never synced on this device.
        scope.launch { SyncTriggerTask(0, this@SyncRepositoryImpl).run() }
    }

    override fun setSyncEnabled(enabled: Boolean) {
        // The preference is written asynchronously with apply, then both flows are updated; for
        // example, enabling before any sync sets Idle(null), and disabling sets SyncDisabled
        // whatever the last timestamp.
        prefs.edit().putBoolean(KEY_SYNC_ENABLED, enabled).apply()
        _isSyncEnabled.value = enabled
        _syncStatus.value = if (enabled) SyncStatus.Idle(_lastSyncTimestamp.value) else SyncStatus.SyncDisabled
    }

    /**
     * The whole run, with the force flag, is handed to CloudSyncTask together with this instance,
     * which gives it the DAOs, preferences and flows above.
     */
    override suspend fun triggerSync(force: Boolean): Result<Unit> = CloudSyncTask(this, force)

    override suspend fun clearCloudData(): Result<Unit> = ClearCloudDataContinuation2(this).clearCloudData()

    // ── Encryption ──

    private fun <T> seal(serializer: KSerializer<T>, value: T, id: String): String {
        // The record is serialized to JSON, encrypted under its id, and the resulting
        // EncryptedPayload is serialized again into the string stored as encrypted_data; an
        // encryption failure throws and aborts the batch being built.
        val payload = encryptionManager.encrypt(json.encodeToString(serializer, value), id).getOrThrow()
        return json.encodeToString(EncryptedPayload.serializer(), payload)
    }

    private fun <T> open(serializer: KSerializer<T>, encryptedData: String, id: String): T {
        // This reverses seal with the same id. Any decoding or decryption failure throws out of
        // the calling download, since none of the mapping lambdas catch it, so one unreadable row
        // stops that whole download.
        val payload = json.decodeFromString(EncryptedPayload.serializer(), encryptedData)
        return json.decodeFromString(serializer, encryptionManager.decrypt(payload, id).getOrThrow())
    }

    /**
     * The result is a read-only view, and orEmpty covers a null result; for example, kind "chat"
     * and user u1 read the key synced_chat_ids_u1.
     */
    private fun syncedIds(kind: String, userId: String): Set<String> =
        prefs.getStringSet("synced_${kind}_ids_$userId", emptySet()).orEmpty()

    private fun saveSyncedIds(kind: String, userId: String, ids: Set<String>) {
        // The set is copied with toSet before storing, so later changes to a caller's mutable set,
        // like those in processTombstones, do not reach the stored value.
        prefs.edit().putStringSet("synced_${kind}_ids_$userId", ids.toSet()).apply()
    }

    /**
     * The upload time is an ISO-8601 UTC string used as the row's updatedAt; it is not the
     * record's own change time, which travels inside the sealed content.
     */
    private fun now(): String = Instant.now().toString()

    // ── Tombstones ──

    /** Pushes the local deletions to Supabase and drops the tombstones whose deletes went through. */
    suspend fun processTombstones(userId: String) {
        val tombstones = syncTombstoneDao.getAll()
        // With no tombstones, nothing is pushed and no synced-id set is rewritten.
        if (tombstones.isEmpty()) return
        fun ofType(type: TombstoneType) = ArrayList(tombstones.filter { it.type == type })
        // Mutable copies of the four synced-id sets are handed to the pusher and written back only
        // after it returns.
        val chatIds = syncedIds("chat", userId).toMutableSet()
        val savedIds = syncedIds("saved", userId).toMutableSet()
        val pluginIds = syncedIds("plugin", userId).toMutableSet()
        val notebookIds = syncedIds("notebook", userId).toMutableSet()
        // The set is synchronized because the pusher is given the coroutine scope below and can
        // fill this set from concurrent children; it ends up holding the tombstone entries to
        // drop.
        val pushed = java.util.Collections.synchronizedSet(mutableSetOf<String>())
        // coroutineScope waits for every child the pusher launches. If any child fails, its
        // siblings are cancelled and the error is rethrown, so the set saves and the tombstone
        // deletion below are skipped, and the tombstones remain for a later run.
        coroutineScope {
            SyncTombstonePusher(
                ofType(TombstoneType.CHAT), chatIds,
                ofType(TombstoneType.SAVED_MESSAGE), savedIds,
                ofType(TombstoneType.PLUGIN), pluginIds,
                ofType(TombstoneType.NOTEBOOK), notebookIds,
                pushed, this@SyncRepositoryImpl, userId
            ).push(this)
        }
        saveSyncedIds("chat", userId, chatIds)
        saveSyncedIds("saved", userId, savedIds)
        saveSyncedIds("plugin", userId, pluginIds)
        saveSyncedIds("notebook", userId, notebookIds)
        // Only the tombstones recorded in pushed are deleted; the rest stay in the table.
        if (pushed.isNotEmpty()) syncTombstoneDao.delete(pushed.toList())
    }

    /** Deletes the notebooks and the rows that point at them. */
    suspend fun deleteSyncedNotebooks(ids: List<String>, userId: String) {
        // The three child tables are cleared before synced_notebooks, so rows pointing at a
        // notebook are gone before the notebook row itself. Every delete is limited to the user's
        // own rows.
        for (table in listOf("synced_notebook_messages", "synced_notebook_notes", "synced_notebook_sources")) {
            supabase.postgrest[table].delete {
                filter {
                    eq("user_id", userId)
                    isIn("notebook_id", ids)
                }
            }
        }
        supabase.postgrest["synced_notebooks"].delete {
            filter {
                eq("user_id", userId)
                isIn("id", ids)
            }
        }
    }

    // ── Download ──

    /** Applies the remote chats and messages; returns the ids of chats deleted remotely. */
    suspend fun downloadRemoteChats(userId: String): Set<String> {
        // Every run fetches the user's full table rather than only the changes, so the work grows
        // with the total number of rows.
        val remoteChats = supabase.postgrest["synced_chats"].select { filter { eq("user_id", userId) } }
            .decodeList<SyncedChatDto>()
        val remoteMessages = supabase.postgrest["synced_messages"].select { filter { eq("user_id", userId) } }
            .decodeList<SyncedMessageDto>()
        // first() takes a single snapshot of the chats flow instead of collecting it.
        val localChats = chatDao.getAllChats().first().associateBy { it.id }
        // For example, with synced set {a, b}, live remote chats {a} and local chats a, b and c,
        // chat b counts as deleted. Chat c stays, because it was never synced and is still waiting
        // for its first upload.
        val liveIds = remoteChats.filter { !it.isDeleted }.map { it.id }.toSet()
        // A chat synced before from this device and now gone remotely was deleted on another one.
        val deleted = remoteChats.filter { it.isDeleted }.map { it.id }.toSet() +
            localChats.keys.filter { it in syncedIds("chat", userId) && it !in liveIds }
        // Every live remote chat is decrypted, even those the local copy then wins over.
        val chats = remoteChats.filter { !it.isDeleted }.mapNotNull { dto ->
            val content = open(EncryptedChatContent.serializer(), dto.encryptedData, dto.id)
            // Ties go to the local copy; with local and remote updatedAt both 100, the remote chat
            // is skipped.
            val local = localChats[dto.id]
            // The newer side wins; a local chat changed since keeps its row (and its messages).
            if (local != null && local.updatedAt >= content.updatedAt) return@mapNotNull null
            ChatEntity(dto.id, content.title, content.createdAt, content.updatedAt, content.isPinned, content.pluginId, content.isVoice)
        }
        val updatedChatIds = chats.map { it.id }.toSet()
        // Only chats that won take remote messages; the messages of chats that kept their local
        // row are ignored, so a local chat keeps its own message list.
        val messages = remoteMessages.filter { !it.isDeleted && it.chatId in updatedChatIds }.map { dto ->
            val m = open(EncryptedMessageContent.serializer(), dto.encryptedData, dto.id)
            MessageEntity(dto.id, dto.chatId, m.role, m.content, m.imagePath, m.documentPath, m.documentName,
                m.thinkingContent, m.createdAt, m.tokenCount, m.elapsedMs, m.ttftMs)
        }
        // Deleted message ids are gathered from all chats, not only from the updated ones.
        val deletedMessages = remoteMessages.filter { it.isDeleted }.map { it.id }
        ChatSyncBlock(deleted, this, deletedMessages, chats, messages).invoke()
        // For example, old set {a, b}, live {a, d} and deleted {b} give {a, d}.
        saveSyncedIds("chat", userId, syncedIds("chat", userId) + liveIds - deleted)
        // The upload methods take a set like this one as deletedIds and leave those ids out.
        return deleted
    }

    /** Applies the remote saved messages; returns the ids deleted remotely. */
    suspend fun downloadRemoteSavedMessages(userId: String): Set<String> {
        val remote = supabase.postgrest["synced_saved_messages"].select { filter { eq("user_id", userId) } }
            .decodeList<SyncedSavedMessageDto>()
        // Saved messages carry no change time here: a remote item whose id already exists locally
        // is skipped entirely, so the local copy always stays as it is.
        val local = savedMessageDao.getAll().first().map { it.id }.toSet()
        val liveIds = remote.filter { !it.isDeleted }.map { it.id }.toSet()
        val deleted = remote.filter { it.isDeleted }.map { it.id }.toSet() +
            local.filter { it in syncedIds("saved", userId) && it !in liveIds }
        // Items are typed as Any for SyncChunkWriter, which receives this list together with the
        // deleted ids and this instance.
        val items: MutableList<Any> = remote.filter { !it.isDeleted && it.id !in local }.map { dto ->
            val c = open(EncryptedSavedMessageContent.serializer(), dto.encryptedData, dto.id)
            SavedMessageEntity(dto.id, c.content, c.thinkingContent, c.savedAt)
        }.toMutableList()
        SyncChunkWriter(1, deleted.toMutableList(), this, items).invoke()
        saveSyncedIds("saved", userId, syncedIds("saved", userId) + liveIds - deleted)
        return deleted
    }

    /** Applies the remote plugins; returns the ids deleted remotely. */
    suspend fun downloadRemotePlugins(userId: String): Set<String> {
        val remote = supabase.postgrest["synced_plugins"].select { filter { eq("user_id", userId) } }
            .decodeList<SyncedPluginDto>()
        // As with chats, an existing plugin is replaced only when the remote updatedAt is strictly
        // newer.
        val local = pluginDao.observeAll().first().associateBy { it.id }
        val liveIds = remote.filter { !it.isDeleted }.map { it.id }.toSet()
        val deleted = remote.filter { it.isDeleted }.map { it.id }.toSet() +
            local.keys.filter { it in syncedIds("plugin", userId) && it !in liveIds }
        val items: MutableList<Any> = remote.filter { !it.isDeleted }.mapNotNull { dto ->
            val p = open(EncryptedPluginContent.serializer(), dto.encryptedData, dto.id)
            val existing = local[dto.id]
            if (existing != null && existing.updatedAt >= p.updatedAt) return@mapNotNull null
            PluginEntity(dto.id, p.name, p.description, p.emoji, p.colorHex, p.systemPrompt, p.parameterDefaults,
                p.temperature, p.topP, p.topK, p.repeatPenalty, p.greeting, p.suggestedPrompts, p.createdAt, p.updatedAt)
        }.toMutableList()
        SyncChunkWriter(0, deleted.toMutableList(), this, items).invoke()
        saveSyncedIds("plugin", userId, syncedIds("plugin", userId) + liveIds - deleted)
        return deleted
    }

    /** Merges the remote notebooks (with their sources, notes and messages); returns the ids deleted remotely. */
    suspend fun downloadRemoteNotebooks(userId: String): Set<String> {
        val remote = supabase.postgrest["synced_notebooks"].select { filter { eq("user_id", userId) } }
            .decodeList<SyncedNotebookDto>()
        val local = notebookRepository.getAllNotebooks().map { it.id }.toSet()
        val liveIds = remote.filter { !it.isDeleted }.map { it.id }.toSet()
        val deleted = remote.filter { it.isDeleted }.map { it.id }.toSet() +
            local.filter { it in syncedIds("notebook", userId) && it !in liveIds }
        // The user's notebook messages, notes and sources are each fetched once, flagged rows are
        // dropped, and the rest are grouped by notebookId for the loop below.
        val messages = fetchNotebookMessages(userId).filter { !it.isDeleted }.groupBy { it.notebookId }
        val notes = fetchNotebookNotes(userId).filter { !it.isDeleted }.groupBy { it.notebookId }
        val sources = fetchNotebookSources(userId).filter { !it.isDeleted }.groupBy { it.notebookId }
        // Every live remote notebook is rebuilt in full, with no timestamp check here;
        // mergeRemoteNotebooks receives them along with the deleted ids.
        val notebooks = remote.filter { !it.isDeleted }.map { dto ->
            val n = open(EncryptedNotebookContent.serializer(), dto.encryptedData, dto.id)
            Notebook(
                id = dto.id, title = n.title, emoji = n.emoji, description = n.description,
                createdAt = n.createdAt, updatedAt = n.updatedAt,
                sources = sources[dto.id].orEmpty().map { s ->
                    val c = open(EncryptedNotebookSourceContent.serializer(), s.encryptedData, s.id)
                    // The source text arrives gzip-compressed and Base64-encoded without line
                    // breaks, reversing the upload path in uploadLocalNotebooks. It is written
                    // back through documentAttachmentStore, and the source keeps the path that
                    // call returns.
                    val text = GZIPInputStream(Base64.decode(c.compressedTextBase64, Base64.NO_WRAP).inputStream())
                        .readBytes().toString(Charsets.UTF_8)
                    NotebookSource(s.id, c.name, documentAttachmentStore.writeExtractedText(text), c.charCount, c.pageCount, c.addedAt)
                },
                messages = messages[dto.id].orEmpty().map { m ->
                    val c = open(EncryptedNotebookMessageContent.serializer(), m.encryptedData, m.id)
                    // The role was uploaded as the enum name, so valueOf restores it. An unknown
                    // name throws IllegalArgumentException and stops the download; messages are
                    // then ordered by timestamp.
                    ChatMessage(m.id, MessageRole.valueOf(c.role), c.content, c.imagePath, c.documentPath, c.documentName,
                        c.thinkingContent, c.createdAt, c.tokenCount, c.elapsedMs, c.ttftMs)
                }.sortedBy { it.timestamp },
                notes = notes[dto.id].orEmpty().map { m ->
                    val c = open(EncryptedNotebookNoteContent.serializer(), m.encryptedData, m.id)
                    NotebookNote(m.id, c.title, c.content, c.type, c.createdAt)
                },
            )
        }
        // Local notebooks are changed only through this one merge call, after all remote content
        // has been decrypted.
        notebookRepository.mergeRemoteNotebooks(notebooks, deleted)
        saveSyncedIds("notebook", userId, syncedIds("notebook", userId) + liveIds - deleted)
        return deleted
    }

    // ── Upload ──

    /** Seals and upserts the chats changed since [since] (all when 0) with their messages. */
    suspend fun uploadLocalChats(userId: String, since: Long, deletedIds: Set<String>) {
        val chats = chatDao.getAllChats().first().filter { it.id !in deletedIds }
        // A since of 0 uploads everything. Otherwise only strictly newer chats go: with since
        // 1000, a chat at updatedAt 1000 is skipped and one at 1001 is sent.
        val pending = chats.filter { since == 0L || it.updatedAt > since }
        val chatRows = pending.map { c ->
            SyncedChatDto(c.id, userId, seal(EncryptedChatContent.serializer(),
                EncryptedChatContent(c.title, c.createdAt, c.updatedAt, c.isPinned, c.pluginId, c.isVoice), c.id), updatedAt = now())
        }
        // Every message of each pending chat is sealed and re-sent, not only the messages that
        // changed.
        val messageRows = pending.flatMap { c ->
            messageDao.getMessages(c.id).map { m ->
                SyncedMessageDto(m.id, c.id, userId, seal(EncryptedMessageContent.serializer(),
                    EncryptedMessageContent(m.role, m.content, m.imagePath, m.documentPath, m.documentName,
                        m.thinkingContent, m.createdAt, m.tokenCount, m.elapsedMs, m.ttftMs), m.id), updatedAt = now())
            }
        }
        // Chats are upserted before their messages. Empty lists skip the request altogether, and
        // an upsert failure throws before the synced set is updated.
        if (chatRows.isNotEmpty()) supabase.postgrest["synced_chats"].upsert(chatRows)
        if (messageRows.isNotEmpty()) supabase.postgrest["synced_messages"].upsert(messageRows)
        // Every local chat not in deletedIds is marked as synced, including unchanged chats that
        // were not sent in this call.
        saveSyncedIds("chat", userId, syncedIds("chat", userId) + chats.map { it.id })
    }

    suspend fun uploadLocalSavedMessages(userId: String, since: Long, deletedIds: Set<String>) {
        val saved = savedMessageDao.getAll().first().filter { it.id !in deletedIds }
        // savedAt serves as the change time, so a saved message is sent again only when its
        // savedAt passes since.
        val rows = saved.filter { since == 0L || it.savedAt > since }.map { s ->
            SyncedSavedMessageDto(s.id, userId, seal(EncryptedSavedMessageContent.serializer(),
                EncryptedSavedMessageContent(s.content, s.thinkingContent, s.savedAt), s.id), updatedAt = now())
        }
        if (rows.isNotEmpty()) supabase.postgrest["synced_saved_messages"].upsert(rows)
        saveSyncedIds("saved", userId, syncedIds("saved", userId) + saved.map { it.id })
    }

    suspend fun uploadLocalPlugins(userId: String, since: Long, deletedIds: Set<String>) {
        // Plugins are filtered by updatedAt in the same way as chats, and all non-deleted plugin
        // ids are then recorded as synced.
        val plugins = pluginDao.observeAll().first().filter { it.id !in deletedIds }
        val rows = plugins.filter { since == 0L || it.updatedAt > since }.map { p ->
            SyncedPluginDto(p.id, userId, seal(EncryptedPluginContent.serializer(),
                EncryptedPluginContent(p.name, p.description, p.emoji, p.colorHex, p.systemPrompt, p.parameterDefaults,
                    p.temperature, p.topP, p.topK, p.repeatPenalty, p.greeting, p.suggestedPrompts, p.createdAt, p.updatedAt), p.id),
                updatedAt = now())
        }
        if (rows.isNotEmpty()) supabase.postgrest["synced_plugins"].upsert(rows)
        saveSyncedIds("plugin", userId, syncedIds("plugin", userId) + plugins.map { it.id })
    }

    suspend fun uploadLocalNotebooks(userId: String, since: Long, deletedIds: Set<String>) {
        // Only notebooks changed since the timestamp are sent, but each one goes with all its
        // messages, notes and sources.
        val notebooks = notebookRepository.getAllNotebooks().filter { it.id !in deletedIds }
        val pending = notebooks.filter { since == 0L || it.updatedAt > since }
        val rows = pending.map { n ->
            SyncedNotebookDto(n.id, userId, seal(EncryptedNotebookContent.serializer(),
                EncryptedNotebookContent(n.title, n.emoji, n.description, n.createdAt, n.updatedAt), n.id), updatedAt = now())
        }
        val messageRows = pending.flatMap { n ->
            n.messages.map { m ->
                SyncedNotebookMessageDto(m.id, n.id, userId, seal(EncryptedNotebookMessageContent.serializer(),
                    EncryptedNotebookMessageContent(m.role.name, m.content, m.thinkingContent, m.imagePath, m.documentPath,
                        m.documentName, m.timestamp, m.tokenCount, m.elapsedMs, m.ttftMs), m.id), updatedAt = now())
            }
        }
        val noteRows = pending.flatMap { n ->
            n.notes.map { note ->
                SyncedNotebookNoteDto(note.id, n.id, userId, seal(EncryptedNotebookNoteContent.serializer(),
                    EncryptedNotebookNoteContent(note.title, note.content, note.type, note.createdAt), note.id), updatedAt = now())
            }
        }
        val sourceRows = pending.flatMap { n ->
            n.sources.mapNotNull { s ->
                val text = documentAttachmentStore.readText(s.textPath) ?: return@mapNotNull null
                // The gzip stream is closed by use before toByteArray, so its trailer is written.
                // The text is encoded as UTF-8, which matches the decode in
                // downloadRemoteNotebooks.
                val packed = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }
                SyncedNotebookSourceDto(s.id, n.id, userId, seal(EncryptedNotebookSourceContent.serializer(),
                    EncryptedNotebookSourceContent(s.name, s.charCount, s.pageCount, s.addedAt,
                        Base64.encodeToString(packed.toByteArray(), Base64.NO_WRAP)), s.id), updatedAt = now())
            }
        }
        // Notebook rows are upserted before the rows that point at them, the reverse of the order
        // used in deleteSyncedNotebooks.
        if (rows.isNotEmpty()) supabase.postgrest["synced_notebooks"].upsert(rows)
        if (messageRows.isNotEmpty()) supabase.postgrest["synced_notebook_messages"].upsert(messageRows)
        if (noteRows.isNotEmpty()) supabase.postgrest["synced_notebook_notes"].upsert(noteRows)
        if (sourceRows.isNotEmpty()) supabase.postgrest["synced_notebook_sources"].upsert(sourceRows)
        // Notebooks not in deletedIds are recorded as synced even when unchanged. A failed upsert
        // above throws first, so that write is skipped.
        saveSyncedIds("notebook", userId, syncedIds("notebook", userId) + notebooks.map { it.id })
    }

    private companion object {
        /**
         * This name is the same literal that DecoyManager opens when it wipes the sync state.
         */
        const val PREFS_NAME = "localai_cloud_sync_prefs"
        const val KEY_SYNC_ENABLED = "sync_enabled"
    }
}
