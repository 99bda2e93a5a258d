/*
 * Keeps every notebook in memory in a StateFlow and mirrors that whole list to one JSON file in
 * app storage. The file is parsed once at construction. After that, each mutating method builds a
 * new list from the current value, publishes it to the flow, then hands that same list to
 * saveToDisk, which serializes and writes it on the single-threaded IO scope. Reads and observers
 * use only the in-memory list and never touch the file. deleteNotebook also queues a sync
 * tombstone on that scope, and the last model path per notebook lives separately in
 * SharedPreferences.
 */
package com.veldafen.ai.data.local

import android.content.Context
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookNote
import com.veldafen.ai.domain.model.NotebookSource
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * File-based implementation of NotebookRepository.
 *
 * All notebooks are stored as a single JSON array file at:
 *   context.filesDir/notebooks/notebooks_index.json
 */
class NotebookRepositoryImpl(
    private val context: Context,
    private val syncTombstoneDao: SyncTombstoneDao,
) : NotebookRepository {

    // One job at a time, in the order started, so an older save never overwrites a newer one.
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    /**
     * Every mutator assigns a new list here. StateFlow drops a value equal to the current one, so
     * an edit that changes nothing (such as an unknown id) emits nothing but is still saved.
     */
    private val _notebooks = MutableStateFlow<List<Notebook>>(emptyList())
    val notebooksFlow: StateFlow<List<Notebook>> = _notebooks.asStateFlow()

    /**
     * This is a getter, so each access calls mkdirs again and recreates the directory if it was
     * removed between saves.
     */
    private val notebooksDir: File get() = File(context.filesDir, "notebooks").also { it.mkdirs() }
    /**
     * Also a getter: each access resolves the path inside the directory created above.
     */
    private val storageFile: File get() = File(notebooksDir, "notebooks_index.json")
    /**
     * This is fetched on each access and holds only last-model paths, one key per notebook id.
     */
    private val modelPrefs get() = context.getSharedPreferences("notebook_model_prefs", Context.MODE_PRIVATE)

    /**
     * loadFromDisk reads the file on whatever thread constructs the repository, not on the IO
     * scope.
     */
    init {
        // Loading finishes before construction returns, so edits never start from an empty list.
        _notebooks.value = loadFromDisk()
    }

    /** Reads the index file; on a parse error the notebooks read so far are returned. */
    private fun loadFromDisk(): List<Notebook> {
        // On a first run there is no file, so the result is an empty list and no backup is made.
        if (!storageFile.exists()) return emptyList()
        val results = mutableListOf<Notebook>()
        runCatching {
            val array = JSONArray(storageFile.readText())
            for (i in 0 until array.length()) {
                // An array entry that is not an object is skipped without failing, so it does not
                // trigger the backup.
                val json = array.optJSONObject(i) ?: continue
                val sourcesArray = json.optJSONArray("sources") ?: JSONArray()
                val sources = mutableListOf<NotebookSource>()
                for (j in 0 until sourcesArray.length()) {
                    val src = sourcesArray.optJSONObject(j) ?: continue
                    // saveToDisk writes -1 for a null pageCount. Any negative value reads back as
                    // null, so -1 becomes null while 0 stays 0.
                    val pageCountValue = src.optInt("pageCount", -1)
                    // A missing id gets a fresh random UUID on each load until the next save
                    // writes it back. A missing addedAt takes the load time.
                    sources += NotebookSource(
                        id = src.optString("id", UUID.randomUUID().toString()),
                        name = src.optString("name"),
                        textPath = src.optString("textPath"),
                        charCount = src.optInt("charCount", 0),
                        pageCount = if (pageCountValue >= 0) pageCountValue else null,
                        addedAt = src.optLong("addedAt", System.currentTimeMillis()),
                    )
                }
                val notesArray = json.optJSONArray("notes") ?: JSONArray()
                val notes = mutableListOf<NotebookNote>()
                for (j in 0 until notesArray.length()) {
                    val note = notesArray.optJSONObject(j) ?: continue
                    // A note without a type defaults to "note", and a missing createdAt again
                    // falls back to the load time.
                    notes += NotebookNote(
                        id = note.optString("id", UUID.randomUUID().toString()),
                        title = note.optString("title"),
                        content = note.optString("content"),
                        type = note.optString("type", "note"),
                        createdAt = note.optLong("createdAt", System.currentTimeMillis()),
                    )
                }
                val messagesArray = json.optJSONArray("messages") ?: JSONArray()
                val messages = mutableListOf<ChatMessage>()
                for (j in 0 until messagesArray.length()) {
                    val msg = messagesArray.optJSONObject(j) ?: continue
                    // valueOf is case-sensitive and throws on any name that matches no constant
                    // exactly. The inner runCatching turns that into USER instead of aborting the
                    // whole file.
                    val role = runCatching {
                        MessageRole.valueOf(msg.optString("role", "USER"))
                    }.getOrDefault(MessageRole.USER)
                    // optString returns "" for absent keys, so blank strings become null, matching
                    // saveToDisk omitting null fields. The numeric fields check has() because
                    // optInt and optLong would give 0 for an absent key.
                    messages += ChatMessage(
                        id = msg.optString("id", UUID.randomUUID().toString()),
                        role = role,
                        content = msg.optString("content"),
                        thinkingContent = msg.optString("thinkingContent")
                            .takeIf { it.isNotBlank() },
                        imagePath = msg.optString("imagePath").takeIf { it.isNotBlank() },
                        documentPath = msg.optString("documentPath")
                            .takeIf { it.isNotBlank() },
                        documentName = msg.optString("documentName")
                            .takeIf { it.isNotBlank() },
                        timestamp = msg.optLong("timestamp", System.currentTimeMillis()),
                        tokenCount = if (msg.has("tokenCount")) msg.optInt("tokenCount") else null,
                        elapsedMs = if (msg.has("elapsedMs")) msg.optLong("elapsedMs") else null,
                        ttftMs = if (msg.has("ttftMs")) msg.optLong("ttftMs") else null,
                    )
                }
                // A notebook object missing title or emoji gets the same defaults that
                // createNotebook uses for blank input.
                results += Notebook(
                    id = json.optString("id", UUID.randomUUID().toString()),
                    title = json.optString("title", "Untitled Notebook"),
                    emoji = json.optString("emoji", "📓"),
                    description = json.optString("description"),
                    createdAt = json.optLong("createdAt", System.currentTimeMillis()),
                    updatedAt = json.optLong("updatedAt", System.currentTimeMillis()),
                    sources = sources,
                    messages = messages,
                    notes = notes,
                )
            }
        }.onFailure {
            // The unreadable file is kept aside, as the next save rewrites the index.
            runCatching { storageFile.copyTo(File(notebooksDir, "notebooks_index.json.bak"), overwrite = true) }
        }
        // After a parse failure this still holds every notebook completed before the error, and
        // that partial list becomes the in-memory state.
        return results
    }

    /**
     * The caller returns at once; serialization and write happen later on the scope. Any exception
     * is swallowed by runCatching, so the file can lag behind memory with nothing reported.
     */
    private fun saveToDisk(notebooks: List<Notebook>) {
        scope.launch {
            runCatching {
                val array = JSONArray()
                notebooks.forEach { notebook ->
                    val json = JSONObject().apply {
                        put("id", notebook.id)
                        put("title", notebook.title)
                        put("emoji", notebook.emoji)
                        put("description", notebook.description)
                        put("createdAt", notebook.createdAt)
                        put("updatedAt", notebook.updatedAt)

                        val sourcesArray = JSONArray()
                        notebook.sources.forEach { src ->
                            sourcesArray.put(JSONObject().apply {
                                put("id", src.id)
                                put("name", src.name)
                                put("textPath", src.textPath)
                                put("charCount", src.charCount)
                                // A null pageCount is stored as -1, which loadFromDisk turns back
                                // into null.
                                put("pageCount", src.pageCount ?: -1)
                                put("addedAt", src.addedAt)
                            })
                        }
                        put("sources", sourcesArray)

                        val notesArray = JSONArray()
                        notebook.notes.forEach { note ->
                            notesArray.put(JSONObject().apply {
                                put("id", note.id)
                                put("title", note.title)
                                put("content", note.content)
                                put("type", note.type)
                                put("createdAt", note.createdAt)
                            })
                        }
                        put("notes", notesArray)

                        val messagesArray = JSONArray()
                        notebook.messages.forEach { msg ->
                            messagesArray.put(JSONObject().apply {
                                put("id", msg.id)
                                put("role", msg.role.name)
                                put("content", msg.content)
                                // Null optional fields are left out entirely, and loading treats a
                                // missing key the same as null.
                                msg.thinkingContent?.let { put("thinkingContent", it) }
                                msg.imagePath?.let { put("imagePath", it) }
                                msg.documentPath?.let { put("documentPath", it) }
                                msg.documentName?.let { put("documentName", it) }
                                put("timestamp", msg.timestamp)
                                msg.tokenCount?.let { put("tokenCount", it) }
                                msg.elapsedMs?.let { put("elapsedMs", it) }
                                msg.ttftMs?.let { put("ttftMs", it) }
                            })
                        }
                        put("messages", messagesArray)
                    }
                    array.put(json)
                }
                // The full list is rewritten on every save, so the cost of each edit grows with
                // the total number of notebooks, sources, notes and messages.
                storageFile.writeText(array.toString())
            }
        }
    }

    /**
     * Blank title or emoji are replaced with defaults. The description is kept as given, even if
     * blank.
     */
    override fun createNotebook(title: String, emoji: String, description: String): Notebook {
        val notebook = Notebook(
            id = UUID.randomUUID().toString(),
            title = title.ifBlank { "Untitled Notebook" },
            emoji = emoji.ifBlank { "📓" },
            description = description,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
        )
        // Prepending keeps the newest notebook first in the list.
        val updated = listOf(notebook) + _notebooks.value
        _notebooks.value = updated
        saveToDisk(updated)
        return notebook
    }

    /**
     * The caller's updatedAt is always overwritten with now. An unknown id leaves the list
     * unchanged but still rewrites the file.
     */
    override fun updateNotebook(notebook: Notebook) {
        val updated = _notebooks.value.map {
            if (it.id == notebook.id) notebook.copy(updatedAt = System.currentTimeMillis()) else it
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    override fun deleteNotebook(id: String) {
        // The filtered list is assigned first, so the save below reads the list without the
        // notebook.
        _notebooks.value = _notebooks.value.filter { it.id != id }
        saveToDisk(_notebooks.value)
        // This job is queued after the save job on the same single-thread scope, so it runs after
        // the write. The tombstone is inserted even if no notebook had this id, and insert errors
        // are ignored.
        scope.launch {
            runCatching { syncTombstoneDao.insert(SyncTombstoneEntity(id, TombstoneType.NOTEBOOK)) }
        }
    }

    /**
     * This reads only the current in-memory list, so a save still pending does not affect the
     * answer.
     */
    override fun getNotebook(id: String): Notebook? =
        _notebooks.value.firstOrNull { it.id == id }

    /**
     * Emits null once the notebook is deleted.
     */
    override fun observeNotebook(id: String): Flow<Notebook?> =
        notebooksFlow.map { list -> list.firstOrNull { it.id == id } }

    /**
     * The same StateFlow instance is returned to every caller.
     */
    override fun observeNotebooks(): StateFlow<List<Notebook>> = notebooksFlow

    override fun getAllNotebooks(): List<Notebook> = _notebooks.value

    /**
     * The message goes at the end. If no notebook has this id, nothing changes but the file is
     * still rewritten.
     */
    override fun appendMessage(notebookId: String, message: ChatMessage) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId) {
                notebook.copy(
                    messages = notebook.messages + message,
                    updatedAt = System.currentTimeMillis(),
                )
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * Only the last message is replaced; for example, messages [a, b] with c become [a, c]. A
     * notebook with no messages is left as is, since nothing is appended.
     */
    override fun updateLastMessage(notebookId: String, message: ChatMessage) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId && notebook.messages.isNotEmpty()) {
                val newMessages = notebook.messages.toMutableList()
                newMessages[newMessages.lastIndex] = message
                notebook.copy(messages = newMessages, updatedAt = System.currentTimeMillis())
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * No duplicate check is made, so adding the same source id twice keeps two entries until a
     * merge collapses them with distinctBy.
     */
    override fun addSource(notebookId: String, source: NotebookSource) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId) {
                notebook.copy(
                    sources = notebook.sources + source,
                    updatedAt = System.currentTimeMillis(),
                )
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * Only the metadata entry is removed; this method does not touch the file at textPath.
     */
    override fun removeSource(notebookId: String, sourceId: String) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId) {
                notebook.copy(
                    sources = notebook.sources.filter { it.id != sourceId },
                    updatedAt = System.currentTimeMillis(),
                )
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * This clears the messages only; sources and notes stay.
     */
    override fun clearMessages(notebookId: String) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId) {
                notebook.copy(messages = emptyList(), updatedAt = System.currentTimeMillis())
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * The new note is prepended, so notes stay newest first, unlike messages and sources, which
     * are appended.
     */
    override fun addNote(notebookId: String, note: NotebookNote) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId) {
                notebook.copy(
                    notes = listOf(note) + notebook.notes,
                    updatedAt = System.currentTimeMillis(),
                )
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * Every note with this id is removed, so duplicates go together.
     */
    override fun deleteNote(notebookId: String, noteId: String) {
        val updated = _notebooks.value.map { notebook ->
            if (notebook.id == notebookId) {
                notebook.copy(
                    notes = notebook.notes.filter { it.id != noteId },
                    updatedAt = System.currentTimeMillis(),
                )
            } else notebook
        }
        _notebooks.value = updated
        saveToDisk(updated)
    }

    /**
     * For example, id "abc" is read from the key "last_model_path_abc". The result is null if that
     * key was never set.
     */
    override fun getNotebookLastModelPath(notebookId: String): String? =
        modelPrefs.getString(LAST_MODEL_KEY_PREFIX + notebookId, null)

    /**
     * apply commits to memory at once and writes the preferences file in the background.
     */
    override fun setNotebookLastModelPath(notebookId: String, path: String) {
        modelPrefs.edit().putString(LAST_MODEL_KEY_PREFIX + notebookId, path).apply()
    }

    /**
     * No tombstones are recorded here, and the per-notebook model paths in preferences remain.
     */
    override fun clearAllNotebooks() {
        _notebooks.value = emptyList()
        saveToDisk(emptyList())
    }

    /**
     * Remote notebooks with new ids are added as they come. Ids present on both sides are merged,
     * and the result replaces the in-memory list and is saved.
     */
    override fun mergeRemoteNotebooks(remoteNotebooks: List<Notebook>, deletedIds: Set<String>) {
        val localById = _notebooks.value.associateBy { it.id }.toMutableMap()
        // The deletedIds are removed completely locally too
        deletedIds.forEach { localById.remove(it) }
        
        // A remote notebook whose id is in deletedIds is skipped even if it is newer, so a
        // deletion always wins.
        remoteNotebooks.forEach { remote ->
            if (remote.id in deletedIds) return@forEach
            val local = localById[remote.id]
            if (local == null) {
                localById[remote.id] = remote
            } else {
                // Merge by ID
                val mergedSources = (local.sources + remote.sources).distinctBy { it.id }
                val mergedNotes = (local.notes + remote.notes).distinctBy { it.id }
                // Messages are not merged one by one: the longer list wins whole, and ties go to
                // remote. For example, 5 local against 3 remote keeps the local 5.
                val mergedMessages = if (remote.messages.size >= local.messages.size) remote.messages else local.messages
                
                // A tie on updatedAt favours remote for the notebook fields. The winner's
                // updatedAt is kept, not reset to now.
                localById[remote.id] = if (remote.updatedAt >= local.updatedAt) {
                    remote.copy(
                        sources = mergedSources,
                        messages = mergedMessages,
                        notes = mergedNotes
                    )
                } else {
                    local.copy(
                        sources = mergedSources,
                        messages = mergedMessages,
                        notes = mergedNotes
                    )
                }
            }
        }
        // The merged list is ordered by updatedAt, newest first, which may differ from the order
        // that createNotebook's prepending produced.
        _notebooks.value = localById.values.sortedByDescending { it.updatedAt }
        saveToDisk(_notebooks.value)
    }

    private companion object {
        /**
         * The notebook id is appended to this prefix to form each preferences key.
         */
        const val LAST_MODEL_KEY_PREFIX = "last_model_path_"
    }
}
