/*
 * Upscales a message's stored image and moves every reference from the old path to the new one:
 * the bitmap cache keys, the generated-image repository, the message in UI state and the chat
 * history entry. The message id sits in _upscalingMessageIds and _upscaleStatusMap for the whole
 * run, and upscaler progress replaces the status text. The finally block clears both whether the
 * run succeeds or throws.
 */
package app.chat.ui

import android.graphics.BitmapFactory
import android.util.Log
import app.cache.BitmapCacheEntry
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.flow.update

/**
 * Прогоняет изображение сообщения через локальный апскейлер, сохраняет результат, обновляет кэш,
 * репозиторий изображений, UI и историю чата. Ошибка показывается пользователю, только если
 * [showStatus] ложно.
 */
internal suspend fun ImageUpscaleJob(
    viewModel: ChatViewModel,
    sourcePath: String,
    message: ChatMessage,
    showStatus: Boolean
) {
    fun finish() {
        viewModel._upscalingMessageIds.update { it - message.id }
        viewModel._upscaleStatusMap.update { it - message.id }
    }
    viewModel._upscalingMessageIds.update { it + message.id }
    viewModel._upscaleStatusMap.update { it + (message.id to "Upscaling...") }
    val chatId = viewModel._uiState.value.currentChatId

    try {
        // When resolveFile returns null, sourcePath is used directly as a file path.
        val originalFile = ImageStorageManager.resolveFile(viewModel.context, sourcePath)
            ?: java.io.File(sourcePath)

        if (!originalFile.exists()) throw java.io.IOException("Original image not found")

        val original = BitmapFactory.decodeFile(originalFile.absolutePath)
            ?: throw java.io.IOException("Could not decode original image")

        val upscaler = viewModel.localUpscalerManager.upscale(
            original, viewModel._imageChatSettings.value.upscalerId
        ) { status ->
            viewModel._upscaleStatusMap.update { it + (message.id to status) }
        }

        // Name example: "photo_upscaled" loses its suffix and becomes "photo_upscaled_<millis>",
        // so repeated upscales don't stack suffixes and each run gets a fresh name.
        val upscaledPath = viewModel.imageStorageManager.saveBitmap(
            upscaler,
            "${originalFile.nameWithoutExtension.removeSuffix("_upscaled")}_upscaled_${System.currentTimeMillis()}"
        )

        // One entry is shared under three size keys for the new path, and the old path's keys are
        // dropped so its bitmap isn't served from cache.
        val newEntry = BitmapCacheEntry(upscaler)
        MemoryManager.cache.put("$upscaledPath-1024", newEntry)
        MemoryManager.cache.put("$upscaledPath-384", newEntry)
        MemoryManager.cache.put("$upscaledPath-256", newEntry)
        MemoryManager.cache.remove("$sourcePath-1024")
        MemoryManager.cache.remove("$sourcePath-384")
        MemoryManager.cache.remove("$sourcePath-256")
        // Оригинал удаляется, если результат сохранён по другому пути
        if (originalFile.exists() && originalFile.absolutePath != upscaledPath) {
            originalFile.delete()
        }

        // The repository record is re-pointed to the new file with the upscaled dimensions.
        viewModel.generatedImageRepository.updateImagePath(
            sourcePath,
            upscaledPath,
            upscaler.width,
            upscaler.height
        )
        viewModel._uiState.update { state ->
            state.copy(messages = state.messages.map { m ->
                if (m.id == message.id) m.copy(imagePath = upscaledPath)
                else m
            })
        }
        // The message is stored again under the chat open when the upscale started, with its
        // original timestamp and the new path.
        chatId?.let { id ->
            viewModel.chatHistory.addMessage(id, message.copy(imagePath = upscaledPath), message.timestamp)
        }
    } catch (e: Exception) {
        Log.e("ChatViewModel", "Upscaling failed for message ${message.id}", e)
        // The failure is always logged, but the user-facing message is set only when showStatus is
        // false.
        if (!showStatus) {
            viewModel._upscaleErrorMessage.value = "Upscale failed: ${e.message ?: "Unknown error"}"
        }
    } finally {
        finish()
    }
}
