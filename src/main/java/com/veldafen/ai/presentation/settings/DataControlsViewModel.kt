/*
 * Drives a data-controls settings screen. It measures storage, deletes categories of local data,
 * writes a JSON chat backup to a chosen Uri, resets the local data and clears the cloud copy. Each
 * action launches a coroutine in viewModelScope on Dispatchers.IO and returns at once. Several
 * actions hand their work to helper objects built with this instance. Results reach the UI as
 * French message strings on events, and storage figures on metrics.
 */
package com.veldafen.ai.presentation.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldafen.ai.data.diffusion.repository.DiffusionModelRepository
import com.veldafen.ai.data.local.ChatDao
import com.veldafen.ai.data.local.ChatDatabase
import com.veldafen.ai.data.local.GeneratedImageDao
import com.veldafen.ai.data.local.MessageDao
import com.veldafen.ai.data.local.NotebookRepository
import com.veldafen.ai.data.local.SavedMessageDao
import com.veldafen.ai.data.local.SyncTombstoneDao
import io.github.jan.supabase.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.domain.ModelRepository
import app.settings.ChatBackupExport
import app.settings.DataControlsActionCoroutine
import app.settings.DataControlsDeleteAction
import app.settings.DataControlsResetContinuation
import app.settings.MessageBackupItem
import app.settings.SavedMessageBackupItem
import app.settings.StorageMetrics
import app.settings.StorageMetricsCollector
import com.veldafen.ai.data.local.SyncTombstoneEntity
import com.veldafen.ai.data.local.TombstoneType
import app.sync.AuthRepository
import app.sync.SyncRepository
import java.io.File

class DataControlsViewModel(
    internal val context: Context,
    internal val database: ChatDatabase,
    internal val chatDao: ChatDao,
    internal val messageDao: MessageDao,
    internal val savedMessageDao: SavedMessageDao,
    internal val generatedImageDao: GeneratedImageDao,
    internal val notebookRepository: NotebookRepository,
    internal val syncTombstoneDao: SyncTombstoneDao,
    internal val modelRepository: ModelRepository,
    internal val diffusionModelRepository: DiffusionModelRepository,
    internal val authRepository: AuthRepository,
    internal val supabase: SupabaseClient,
    internal val syncRepository: SyncRepository
) : ViewModel() {

    /**
     * Only exportChatHistory uses this instance, and it only encodes, so ignoreUnknownKeys has no
     * effect there; properties still at their default value are left out of the output.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Zeros and two flags are shown until a collection writes real figures; internal, so module
     * code holding this instance can replace the value.
     */
    internal val _metrics = MutableStateFlow(
        StorageMetrics(0L, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0L, 0, 0L, 0, 0L, 0, 0L, 0L, 0L, 0L, 0, 0, false, true)
    )
    val metrics: StateFlow<StorageMetrics> = _metrics.asStateFlow()

    /**
     * There is no replay and no buffer: emit suspends until current collectors take the value, and
     * a message emitted while nobody collects is lost.
     */
    internal val _events = MutableSharedFlow<Any>()
    val events = _events.asSharedFlow()

    init {
        // Starts a first collection at construction, so metrics fill without the screen asking for
        // it.
        refreshStorageMetrics()
    }

    /**
     * Each call launches an independent collection and calls are not merged, so several can run at
     * once; three of the deletion methods call this again after their work.
     */
    fun refreshStorageMetrics() {
        // The figures are collected by StorageMetricsCollector; a failure keeps the previous values.
        viewModelScope.launch(Dispatchers.IO) { StorageMetricsCollector(this@DataControlsViewModel, this).collect() }
    }

    // Returns the LLM size (first) and the image-generation size (second) of the models folder.
    fun calculateModelsSizes(modelsDir: File): Pair<Long, Long> {
        // A missing path or a plain file yields (0, 0), as does a null from listFiles below.
        if (!modelsDir.exists() || !modelsDir.isDirectory) return Pair(0L, 0L)

        // These are matched against file names at any depth, exactly and case-sensitively, through
        // List.contains on isFile entries only.
        val diffusionSubDirs = listOf("unet.bin", "unet.mnn", "upscaler.bin", "finished", "npucustom", "SDXL", "ANIMA", "tokenizer.json")
        val files = modelsDir.listFiles() ?: return Pair(0L, 0L)

        var llm = 0L
        var imgGen = 0L

        files.forEach { file -> 
            when {
                file.isFile -> {
                    when {
                        // Top-level files are split by suffix, case-insensitively: "Model.GGUF" or
                        // "x.resume.json" counts as LLM, while any other file, such as
                        // "notes.txt", counts as image generation.
                        file.name.endsWith(".gguf", ignoreCase = true) ||
                        file.name.endsWith(".localai-model.json", ignoreCase = true) ||
                        file.name.endsWith(".resume.json", ignoreCase = true) ||
                        file.name.endsWith(".tmp", ignoreCase = true) -> llm += file.length()
                        else -> imgGen += file.length()
                    }
                }
                file.isDirectory -> {
                    // Each any() walks the subtree until it finds a match, and getDirectorySize
                    // walks it again.
                    val hasGguf = file.walkTopDown().any { it.isFile && it.name.endsWith(".gguf", ignoreCase = true) }
                    val isDiffusion = file.walkTopDown().any { it.isFile && diffusionSubDirs.contains(it.name) }
                    val size = getDirectorySize(file)

                    // The diffusion test wins: a folder holding both model.gguf and a nested
                    // tokenizer.json counts as image generation, and a folder matching neither
                    // also falls to image generation.
                    when {
                        isDiffusion -> imgGen += size
                        hasGguf -> llm += size
                        else -> imgGen += size
                    }
                }
            }
        }
        return Pair(llm, imgGen)
    }

    /**
     * Sums the lengths of regular files at every depth; null or a missing path gives 0, and a
     * plain file gives its own length, because walkTopDown on a file yields only that file.
     */
    fun getDirectorySize(dir: File?): Long {
        if (dir == null || !dir.exists()) return 0L
        var size = 0L
        dir.walkTopDown().forEach { file ->
            if (file.isFile) {
                size += file.length()
            }
        }
        return size
    }

    fun clearCache() {
        // The same helper serves clearAttachments and deleteImageModels with other integers; it is
        // invoked with the launched coroutine's scope.
        viewModelScope.launch(Dispatchers.IO) { DataControlsActionCoroutine(this@DataControlsViewModel, 1)(this) }
    }

    fun clearAttachments() {
        viewModelScope.launch(Dispatchers.IO) { DataControlsActionCoroutine(this@DataControlsViewModel, 0)(this) }
    }

    /**
     * Does blocking file I/O on the caller's thread; runCatching swallows any exception, and an
     * exception thrown midway skips the later steps.
     */
    fun clearAttachmentsInternal() {
        runCatching {
            // Cleared and recreated
            File(context.filesDir, "chat_documents").deleteRecursively()
            File(context.filesDir, "chat_documents").mkdirs()
            
            File(context.filesDir, "chat_images").deleteRecursively()
            File(context.filesDir, "chat_images").mkdirs()

            // Cleared only
            File(context.filesDir, "documents").deleteRecursively()
            File(context.filesDir, "images").deleteRecursively()
            File(context.filesDir, "attachments").deleteRecursively()
        }
    }

    fun deleteTextModels() {
        viewModelScope.launch(Dispatchers.IO) { DataControlsResetContinuation(1, this@DataControlsViewModel).invoke() }
    }

    fun deleteImageModels() {
        viewModelScope.launch(Dispatchers.IO) { DataControlsActionCoroutine(this@DataControlsViewModel, 2)(this) }
    }

    fun deleteOfflineVoicePacks() {
        viewModelScope.launch(Dispatchers.IO) { DataControlsDeleteAction(this@DataControlsViewModel, 1)() }
    }

    fun deleteAllModels() {
        viewModelScope.launch(Dispatchers.IO) {
            // These three calls only launch their own coroutines and return, so the deletions run
            // concurrently and the message below is emitted without waiting for them.
            deleteTextModels()
            deleteImageModels()
            deleteOfflineVoicePacks()
            _events.emit("Toutes les données de tous les modèles supprimées.")
        }
    }

    fun deleteAllChats() {
        viewModelScope.launch(Dispatchers.IO) {
            // first() takes one snapshot of the list before deleting, so the tombstone ids are
            // still known; an empty list inserts no tombstones.
            val ids = chatDao.getAllChats().first().map { it.id }
            // Messages go with their chats (foreign key, cascade).
            chatDao.deleteAll()
            // One tombstone per deleted chat, so the next sync deletes them remotely as well.
            syncTombstoneDao.insertAll(ids.map { SyncTombstoneEntity(it, TombstoneType.CHAT) })
            // Runs after the delete so the figures reflect the emptied table; nothing here is
            // wrapped in runCatching, so a failing DAO call ends the coroutine before the event.
            refreshStorageMetrics()
            _events.emit("Tous les chats ont été supprimés.")
        }
    }

    fun deleteSavedMessages() {
        viewModelScope.launch(Dispatchers.IO) {
            val ids = savedMessageDao.getAll().first().map { it.id }
            savedMessageDao.deleteAll()
            syncTombstoneDao.insertAll(ids.map { SyncTombstoneEntity(it, TombstoneType.SAVED_MESSAGE) })
            refreshStorageMetrics()
            _events.emit("Tous les messages sauvegardés ont été supprimés.")
        }
    }

    fun deleteGeneratedImages() {
        viewModelScope.launch(Dispatchers.IO) { DataControlsDeleteAction(this@DataControlsViewModel, 0)() }
    }

    fun deleteAllNotebooks() {
        viewModelScope.launch(Dispatchers.IO) {
            val ids = notebookRepository.getAllNotebooks().map { it.id }
            notebookRepository.deleteAllData()
            syncTombstoneDao.insertAll(ids.map { SyncTombstoneEntity(it, TombstoneType.NOTEBOOK) })
            refreshStorageMetrics()
            _events.emit("Tous les carnets de notes ont été supprimés.")
        }
    }

    /**
     * Writes a JSON backup ([ChatBackupExport]): every chat with its messages, and the saved
     * messages. toByteArray encodes as UTF-8.
     */
    fun exportChatHistory(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            // DAO reads and the write all run inside runCatching, so any exception sends the error
            // message instead of the success message.
            runCatching {
                // Reads one snapshot of chats, then makes one messageDao.getMessages call per
                // chat: 3 chats cost four reads before the saved messages are read.
                val allChats = chatDao.getAllChats().first()
                // Chats do not record a model, so model stays empty.
                val chats = allChats.map { chat ->
                    ChatBackupItem(chat.id, chat.title, chat.createdAt, "", messageDao.getMessages(chat.id).map {
                        // Copies fields by position into app.settings.MessageBackupItem; the
                        // explicit import takes precedence over this package's class of the same
                        // name.
                        MessageBackupItem(it.id, it.role, it.content, it.thinkingContent, it.createdAt, it.tokenCount, it.elapsedMs, it.ttftMs)
                    })
                }
                val saved = savedMessageDao.getAll().first().map { SavedMessageBackupItem(it.id, it.content, it.thinkingContent, it.savedAt) }
                val backup = ChatBackupExport(totalChats = chats.size, chats = chats, savedMessages = saved)
                // If openOutputStream returns null, ?.use writes nothing and the success message
                // is still sent; use closes the stream even if write throws.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(json.encodeToString(ChatBackupExport.serializer(), backup).toByteArray())
                }
                _events.emit("Historique exporté avec succès.")
            }.onFailure {
                _events.emit("Erreur lors de l'exportation.")
            }
        }
    }

    /**
     * Factory reset of the local data (DataControlsResetContinuation): the tables, models, images,
     * notebooks, voice packs, attachments, caches and preferences.
     */
    fun factoryReset() {
        viewModelScope.launch(Dispatchers.IO) { DataControlsResetContinuation(2, this@DataControlsViewModel).invoke() }
    }

    fun wipeCloudBackup() {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // getOrThrow turns a failed Result into an exception so it reaches onFailure; a
                // null message falls back to the generic text.
                syncRepository.clearCloudData().getOrThrow()
                
                _events.emit("La sauvegarde cloud a été supprimée avec succès.")
            }.onFailure { error ->
                _events.emit("Échec de la suppression du backup cloud : ${error.message ?: "erreur inconnue"}")
            }
        }
    }
}
