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
import settings.StorageMetrics
import app.sync.AuthRepository
import app.sync.SyncRepository
import java.io.File

/**
 * Backs the data-controls settings screen. Every action launches on Dispatchers.IO in
 * viewModelScope and reports its outcome as a text message on events.
 */
class DataControlsViewModel(
    private val context: Context,
    private val database: ChatDatabase,
    private val chatDao: ChatDao,
    private val messageDao: MessageDao,
    private val savedMessageDao: SavedMessageDao,
    private val generatedImageDao: GeneratedImageDao,
    private val notebookRepository: NotebookRepository,
    private val syncTombstoneDao: SyncTombstoneDao,
    private val modelRepository: ModelRepository,
    private val diffusionModelRepository: DiffusionModelRepository,
    private val authRepository: AuthRepository,
    private val supabase: SupabaseClient,
    private val syncRepository: SyncRepository
) : ViewModel() {

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Zero-filled metrics, shown until the refresh started in init completes. The arguments are
     * positional, so their order must follow the StorageMetrics constructor.
     */
    private val _metrics = MutableStateFlow(
        StorageMetrics(0L, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0L, 0, 0L, 0, 0L, 0, 0L, 0L, 0L, 0L, 0, 0, false, true)
    )
    val metrics: StateFlow<StorageMetrics> = _metrics.asStateFlow()

    /**
     * This flow has no replay and no buffer. A message emitted while nothing collects events is
     * dropped.
     */
    private val _events = MutableSharedFlow<Any>()
    val events = _events.asSharedFlow()

    init {
        refreshStorageMetrics()
    }

    fun refreshStorageMetrics() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // DB Size
                val dbFile = context.getDatabasePath("chat_history.db")
                val dbSize = if (dbFile.exists()) dbFile.length() else 0L

                // Models size
                val modelsDir = File(context.getExternalFilesDir(null), "models")
                // Example: a folder holding a 2 GB .gguf file and an SDXL folder of 500 MB gives
                // (2 GB, 500 MB).
                val (llmSize, imageModelsSize) = calculateModelsSizes(modelsDir)

                // Maid models size
                val maidModelsDir = File(context.getExternalFilesDir(null), "maid/models")
                val maidSize = getDirectorySize(maidModelsDir)

                // Attachments Size
                val internalDirs = listOf("chat_documents", "chat_images", "documents", "images", "attachments")
                // Despite its name, imageSize sums all five attachment folders under filesDir,
                // plus cacheDir/documents below.
                var imageSize = 0L
                internalDirs.forEach { dirName ->
                    val dir = File(context.filesDir, dirName)
                    if (dir.exists()) {
                        imageSize += getDirectorySize(dir)
                    }
                }
                // Also check cacheDir/documents
                val cacheDocsDir = File(context.cacheDir, "documents")
                if (cacheDocsDir.exists()) {
                    imageSize += getDirectorySize(cacheDocsDir)
                }

                // Counts
                val notebooksCount = notebookRepository.getAllNotebooks().first().size

                val chatsCount = chatDao.getChatCount()
                val messagesCount = messageDao.getMessageCount()
                val savedCount = savedMessageDao.getSavedMessageCount()
                val imagesCount = generatedImageDao.getCount()

                // Example: database 10 MB, LLM 2000 MB, image models 500 MB, maid 300 MB and
                // attachments 40 MB give a total of 2850 MB. totalData leaves out the models, so
                // it is 50 MB.
                val totalStorage = dbSize + llmSize + imageModelsSize + maidSize + imageSize
                val totalData = dbSize + imageSize

                // modelsCount skips .resume.json and .tmp files. calculateModelsSizes still adds
                // their bytes to the LLM size. Each folder under maid/models counts as one model.
                _metrics.value = StorageMetrics(
                    totalStorageSize = totalStorage,
                    totalDataSize = totalData,
                    chatsSize = dbSize, // Combined with DB
                    chatsCount = chatsCount,
                    notebooksSize = 0L, // Already in DB
                    notebooksCount = notebooksCount,
                    savedMessagesSize = 0L, // Already in DB
                    savedMessagesCount = savedCount,
                    messagesSize = 0L, // Already in DB
                    messagesCount = messagesCount,
                    generatedImagesSize = imageModelsSize,
                    generatedImagesCount = imagesCount,
                    modelsSize = llmSize + maidSize,
                    modelsCount = (modelsDir.listFiles()?.count { it.isFile && !it.name.endsWith(".resume.json") && !it.name.endsWith(".tmp") } ?: 0) +
                            (maidModelsDir.listFiles()?.count { it.isDirectory } ?: 0),
                    attachmentsSize = imageSize,
                    attachmentsCount = 0,
                    databaseSize = dbSize,
                    cacheSize = 0L
                )
            } catch (e: Throwable) {
                // Metrics keep their previous values.
            }
        }
    }

    // Returns the LLM size (first) and the image-generation size (second) of the models folder.
    fun calculateModelsSizes(modelsDir: File): Pair<Long, Long> {
        // A missing path, or a path that is a plain file, reports zero for both sizes.
        if (!modelsDir.exists() || !modelsDir.isDirectory) return Pair(0L, 0L)

        // These names are matched against files anywhere inside a top-level subfolder. One match
        // makes the whole folder count as image generation.
        val diffusionSubDirs = listOf("unet.bin", "unet.mnn", "upscaler.bin", "finished", "npucustom", "SDXL", "ANIMA", "tokenizer.json")
        // listFiles returns null on an I/O error, which is treated like an empty folder.
        val files = modelsDir.listFiles() ?: return Pair(0L, 0L)

        var llm = 0L
        var imgGen = 0L

        files.forEach { file -> 
            when {
                // At the top level, .gguf files, model descriptors and partial downloads count as
                // LLM. Every other top-level file counts as image generation.
                file.isFile -> {
                    when {
                        file.name.endsWith(".gguf", ignoreCase = true) ||
                        file.name.endsWith(".localai-model.json", ignoreCase = true) ||
                        file.name.endsWith(".resume.json", ignoreCase = true) ||
                        file.name.endsWith(".tmp", ignoreCase = true) -> llm += file.length()
                        else -> imgGen += file.length()
                    }
                }
                // Each subfolder is walked up to three times: two searches and one size pass.
                file.isDirectory -> {
                    val hasGguf = file.walkTopDown().any { it.isFile && it.name.endsWith(".gguf", ignoreCase = true) }
                    val isDiffusion = file.walkTopDown().any { it.isFile && diffusionSubDirs.contains(it.name) }
                    val size = getDirectorySize(file)

                    // The diffusion check comes first, so a folder that also holds a .gguf counts
                    // as image generation. A folder with neither kind of file also counts there.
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
     * Sums regular files recursively. A null or missing directory gives 0, and directory entries
     * add nothing.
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
        viewModelScope.launch(Dispatchers.IO) {
            // deleteRecursively removes the cache directory itself, not only its contents. This
            // also removes the openjtalk voice packs.
            context.cacheDir.deleteRecursively()
            refreshStorageMetrics()
        }
    }

    fun clearAttachments() {
        viewModelScope.launch(Dispatchers.IO) {
            clearAttachmentsInternal()
            refreshStorageMetrics()
        }
    }

    /**
     * Failures are swallowed. A deleteRecursively that returns false on a partial delete is
     * ignored as well.
     */
    fun clearAttachmentsInternal() {
        runCatching {
            // Cleared and recreated
            File(context.filesDir, "chat_documents").deleteRecursively()
            // chat_documents and chat_images are recreated empty. The other three folders are left
            // absent.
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
        viewModelScope.launch(Dispatchers.IO) {
            // Takes one snapshot of the available models. Models that appear afterwards are not
            // removed.
            val textModels = modelRepository.getAvailableModels().first()
            textModels.forEach { modelRepository.removeModel(it) }
            refreshStorageMetrics()
            _events.emit("Toutes les données de LLM locaux (Hugging Face + MAID) supprimées.")
        }
    }

    fun deleteImageModels() {
        viewModelScope.launch(Dispatchers.IO) {
            // Downloaded image models
            val imageModels = diffusionModelRepository.getAvailableModels().first()
            imageModels.forEach { diffusionModelRepository.removeModel(it) }
            
            // MAID models
            val maidModelsDir = File(context.getExternalFilesDir(null), "maid/models")
            // The maid/models folder is wiped and recreated empty. Its size is counted in
            // modelsSize.
            maidModelsDir.deleteRecursively()
            maidModelsDir.mkdirs()
            
            refreshStorageMetrics()
            _events.emit("Toutes les données des modèles génératifs supprimées.")
        }
    }

    fun deleteOfflineVoicePacks() {
        viewModelScope.launch(Dispatchers.IO) {
            File(context.cacheDir, "openjtalk").deleteRecursively()
            refreshStorageMetrics()
            _events.emit("Packs de voix hors-ligne supprimés.")
        }
    }

    /**
     * Each call below launches its own coroutine and returns at once. The three deletions
     * therefore run concurrently, and this summary can be emitted before any of them finishes.
     */
    fun deleteAllModels() {
        viewModelScope.launch(Dispatchers.IO) {
            deleteTextModels()
            deleteImageModels()
            deleteOfflineVoicePacks()
            _events.emit("Toutes les données de tous les modèles supprimées.")
        }
    }

    fun deleteAllChats() {
        viewModelScope.launch(Dispatchers.IO) {
            database.chatDao().deleteAllChats()
            // A single tombstone whose ids are "all" marks the whole table as deleted for sync,
            // instead of one tombstone per row.
            syncTombstoneDao.insertAll(listOf(
                com.veldafen.ai.data.local.SyncTombstoneEntity(
                    tableName = "chats",
                    remoteId = "all",
                    entityRemoteId = "all"
                )
            ))
            refreshStorageMetrics()
            _events.emit("Tous les chats ont été supprimés.")
        }
    }

    fun deleteSavedMessages() {
        viewModelScope.launch(Dispatchers.IO) {
            savedMessageDao.deleteAllSavedMessages()
            syncTombstoneDao.insertAll(listOf(
                com.veldafen.ai.data.local.SyncTombstoneEntity(
                    tableName = "saved_messages",
                    remoteId = "all",
                    entityRemoteId = "all"
                )
            ))
            refreshStorageMetrics()
            _events.emit("Tous les messages sauvegardés ont été supprimés.")
        }
    }

    fun deleteGeneratedImages() {
        viewModelScope.launch(Dispatchers.IO) {
            generatedImageDao.deleteAllGeneratedImages()
            syncTombstoneDao.insertAll(listOf(
                com.veldafen.ai.data.local.SyncTombstoneEntity(
                    tableName = "generated_images",
                    remoteId = "all",
                    entityRemoteId = "all"
                )
            ))
            // Clear actual images
            File(context.filesDir, "attachments").deleteRecursively()
            File(context.filesDir, "images").deleteRecursively()
            refreshStorageMetrics()
            _events.emit("Toutes les images générées ont été supprimées.")
        }
    }
    fun deleteAllNotebooks() {
        viewModelScope.launch(Dispatchers.IO) {
            notebookRepository.deleteAllData()
            syncTombstoneDao.insertAll(listOf(
                com.veldafen.ai.data.local.SyncTombstoneEntity(
                    tableName = "notebooks",
                    remoteId = "all",
                    entityRemoteId = "all"
                )
            ))
            refreshStorageMetrics()
            _events.emit("Tous les carnets de notes ont été supprimés.")
        }
    }

    /**
     * The Date column always holds the fixed text Recently. toByteArray encodes as UTF-8.
     */
    fun exportChatHistory(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            val allChats = database.chatDao().getAllChats().first()
            
            // Format as a simple CSV text file
            val csv = StringBuilder()
            csv.append("Chat ID,Title,Date\n")
            allChats.forEach { chat ->
                csv.append("${chat.id},\"${chat.title}\",Recently\n")
            }
            
            runCatching {
                // If openOutputStream returns null, nothing is written but the success message is
                // still emitted.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(csv.toString().toByteArray())
                }
                _events.emit("Historique exporté avec succès.")
            }.onFailure {
                _events.emit("Erreur lors de l'exportation.")
            }
        }
    }

    /**
     * Factory reset: wipes the remote data, the local database, attachments and cache,
     * then signs the user out.
     */
    fun factoryReset() {
        viewModelScope.launch(Dispatchers.IO) {
            // The steps stop at the first exception. Because the remote delete runs first, its
            // failure leaves local data and the session untouched.
            runCatching {
                // 1) Remote data.
                syncRepository.deleteAllRemote()
                // 2) Local tables and files.
                database.clearAllTables()
                // clearAllTables leaves the freed pages in the file. VACUUM shrinks the file so
                // the measured database size drops.
                database.openHelper.writableDatabase.execSQL("VACUUM")
                clearAttachmentsInternal()
                context.cacheDir.deleteRecursively()
                // 3) Clear the session and sign out.
                authRepository.resetSessionData()
                // The success message goes out before signOut. If signOut then throws, the failure
                // message follows it.
                _events.emit("Réinitialisation terminée — toutes les données ont été effacées.")
                authRepository.signOut()
            }.onFailure { error ->
                _events.emit("Échec de la réinitialisation : ${error.message ?: "erreur inconnue"}")
            }
        }
    }

    /**
     * Only remote data is deleted; local tables and files stay as they are.
     */
    fun wipeCloudBackup() {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                syncRepository.deleteAllRemote()
                
                _events.emit("La sauvegarde cloud a été supprimée avec succès.")
            }.onFailure { error ->
                _events.emit("Échec de la suppression du backup cloud : ${error.message ?: "erreur inconnue"}")
            }
        }
    }
}
