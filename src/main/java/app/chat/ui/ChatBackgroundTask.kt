/*
 * Holds suspend bodies for four unrelated jobs: generating one chat image, passing conversation
 * updates to the voice conversation, running native text generation under a mutex, and deleting
 * synced notebooks from Supabase. Image generation goes through buildImageGenerationConfig,
 * createImageParams and the engine's event flow, then finishImageGeneration,
 * createAssistantMessage, appendMessage, an optional upscale and a background save, in that order.
 * Two private helpers are ChatViewModel extensions that write its _uiState directly. The other
 * three jobs share no state with image generation or with each other, and each takes its
 * collaborators as parameters.
 */
package app.chat.ui

import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.local.SyncTombstoneEntity
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.ImageAspectRatio
import com.veldafen.ai.domain.model.ImageChatSettings
import com.veldafen.ai.domain.model.ImageGenerationParams
import com.veldafen.ai.domain.model.MessageRole
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import inference.GenerationConfig
import io.github.jan.supabase.postgrest.postgrest
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import speech.SpeechQueue

/**
 * Coroutine bodies used by the chat, voice, engine and sync code.
 */
class ChatBackgroundTask {
    /**
     * Resolved settings for one request: the seed is already fixed and the negative prompt already
     * defaulted, so createImageParams only copies fields and adds numImages.
     */
    data class ImageGenerationConfig(
        val prompt: String,
        val seed: Long,
        val negativePrompt: String,
        val aspectRatio: ImageAspectRatio,
        val steps: Int,
        val cfgScale: Float,
        val sampleMethod: DiffusionSampleMethod,
        val karrasSchedule: Boolean,
        val denoiseStrength: Float,
        val modelId: String,
    )

    /**
     * Collects the engine's events to the end. onImage and onError only record into local
     * variables, and a flow exception is caught into errMessage, so the method still posts a
     * message when generation fails.
     */
    suspend fun generateImageMessage(
        settings: ImageChatSettings,
        prompt: String,
        preset: DiffusionModelPreset,
        model: ChatViewModel,
        messageId: String,
        conversationId: String,
    ) {
        val config = buildImageGenerationConfig(settings, prompt, preset)
        /**
         * Read before generation starts, so a privacy toggle during generation doesn't change
         * whether this exchange is saved.
         */
        val isPrivate = model.uiState.value.isPrivateMode
        val params = createImageParams(config)
        var imagePath: String? = null
        var errMessage: String? = null

        /**
         * catch swallows upstream failures, so collection ends normally and every step after it
         * still runs. If several images or errors arrive, the last one recorded wins.
         */
        model.imageEngine.generateImage(params)
            .catch { e -> errMessage = e.message }
            .collect { event ->
                model.handleImageGenerationEvent(
                    event, prompt, settings, params, config.seed, preset,
                    onImage = { imagePath = it },
                    onError = { errMessage = it },
                )
            }

        /**
         * Clears both generating flags before the message is built, whether generation succeeded
         * or failed.
         */
        model.finishImageGeneration()
        val timestamp = System.currentTimeMillis()
        val assistantMsg = createAssistantMessage(messageId, imagePath, errMessage, timestamp)

        model.appendMessage(conversationId, assistantMsg, imagePath)

        /**
         * Upscaling runs on the built message even when appendMessage skipped it because another
         * conversation is open.
         */
        if (imagePath != null && settings.autoUpscale) {
            model.upscaleImageMessage(assistantMsg, forceUpscale = true)
        }

        /**
         * Saving also ignores which conversation is open. saveImageMessage returns once the save
         * is launched, not once it finishes.
         */
        if (!isPrivate) {
            saveImageMessage(model, conversationId, prompt, assistantMsg, timestamp)
        }
    }

    private fun buildImageGenerationConfig(
        settings: ImageChatSettings,
        prompt: String,
        preset: DiffusionModelPreset,
    ): ImageGenerationConfig {
        // A blank or whitespace-only negative prompt falls back to the built-in default list.
        return ImageGenerationConfig(
            prompt = prompt,
            seed = determineSeed(settings),
            negativePrompt = settings.negativePrompt.ifBlank { "blurry, low quality, distorted, bad anatomy" },
            aspectRatio = settings.aspectRatio,
            steps = settings.steps,
            cfgScale = settings.cfgScale,
            sampleMethod = settings.sampleMethod,
            karrasSchedule = settings.karrasSchedule,
            denoiseStrength = settings.denoiseStrength,
            modelId = preset.id
        )
    }

    private fun determineSeed(settings: ImageChatSettings): Long {
        // A negative seed means random. Seed 42 is used as is, while seed -1 draws a value from 0
        // up to Long.MAX_VALUE - 1, so the result is never negative.
        return if (settings.seed >= 0) settings.seed else Random.nextLong(Long.MAX_VALUE)
    }

    private fun createImageParams(config: ImageGenerationConfig): ImageGenerationParams {
        // numImages is fixed at 1 because generateImageMessage keeps only one imagePath.
        return ImageGenerationParams(
            prompt = config.prompt,
            negativePrompt = config.negativePrompt,
            aspectRatio = config.aspectRatio,
            steps = config.steps,
            cfgScale = config.cfgScale,
            seed = config.seed,
            sampleMethod = config.sampleMethod,
            karrasSchedule = config.karrasSchedule,
            numImages = 1,
            denoiseStrength = config.denoiseStrength,
            modelId = config.modelId
        )
    }

    private fun ChatViewModel.finishImageGeneration() {
        _isGeneratingImage.value = false
        _uiState.update { it.copy(isGeneratingImage = false) }
    }

    private fun createAssistantMessage(messageId: String, imagePath: String?, errMessage: String?, timestamp: Long): ChatMessage {
        // A path wins over any recorded error, so an image that also has an error gets empty
        // content. Without a path, the error text is used, or the fallback text when no error was
        // recorded.
        return if (imagePath != null) {
            ChatMessage(
                id = messageId,
                role = MessageRole.ASSISTANT,
                content = "",
                imagePath = imagePath,
                timestamp = timestamp
            )
        } else {
            ChatMessage(
                id = messageId,
                role = MessageRole.ASSISTANT,
                content = errMessage ?: "Could not generate image.",
                timestamp = timestamp
            )
        }
    }

    // Only appended while the conversation the image was requested for is still open
    private fun ChatViewModel.appendMessage(conversationId: String, msg: ChatMessage, imagePath: String?) {
        if (_uiState.value.currentConversationId == conversationId) {
            // hasGeneratedImages only ever turns on here. A failed image leaves the previous value
            // in place.
            _uiState.update {
                it.copy(
                    messages = it.messages + msg,
                    hasGeneratedImages = it.hasGeneratedImages || imagePath != null
                )
            }
        }
    }

    private fun saveImageMessage(model: ChatViewModel, conversationId: String, prompt: String, msg: ChatMessage, timestamp: Long) {
        // Launched on appScope so the caller's coroutine doesn't wait for the save, and a failure
        // there doesn't propagate back into generateImageMessage.
        model.appScope.launch(dc.z1_2.b) {
            model.saveImageExchange(conversationId, prompt, timestamp, msg)
        }
    }

    /** Watches the conversation and generation state and hands each update to the voice conversation. */
    suspend fun collectSpeech(
        chatViewModel: ChatViewModel,
        chatId: String,
        flagRef: kotlin.jvm.internal.c0_2,
        countRef: kotlin.jvm.internal.f0_2,
        valueRef: Ref.ObjectRef<Any?>,
        voiceViewModel: VoiceConversationViewModel,
        speechQueue: SpeechQueue,
        completion: dc.r_2,
    ) {
        // combine emits only after both flows have emitted once, then again on each change of
        // either one. chatId rides along unchanged in every Triple. Collection runs until the
        // flows complete or the caller is cancelled.
        combine(chatViewModel.conversationState, chatViewModel.isGenerating) { state, generating ->
            Triple(chatId, state, generating)
        }
            .collect { update ->
                voiceViewModel.onAssistantUpdate(update, flagRef, countRef, valueRef, speechQueue, completion)
            }
    }

    /** Runs native generation under the inference mutex and forwards every emission. */
    suspend fun FlowCollector<String>.nativeGenerate(
        engine: LlamaCppEngineImpl,
        messages: ArrayList<ChatMessage>,
        config: GenerationConfig,
    ) {
        // The lock is held across the entire collect, and emit suspends until downstream has
        // handled each item. A second caller therefore waits until this generation finishes or is
        // cancelled. withLock also releases the lock when an exception is thrown.
        engine.nativeInferenceMutex.withLock {
            engine.nativeGenerate(messages, config).collect {
                emit(it)
            }
        }
    }

    /** Deletes the notebooks and their rows from Supabase; the tombstones count as processed only if every delete succeeded. */
    suspend fun deleteSyncedNotebooks(
        syncRepo: SyncRepositoryImpl,
        userId: String,
        uniqueUuids: List<String>,
        tombstones: ArrayList<SyncTombstoneEntity>,
        processedTombstones: MutableSet<String>,
    ) {
        // The child tables come before synced_notebooks, so rows that reference a notebook are
        // deleted before the notebook itself.
        val relatedTables = listOf(
            "synced_notebook_messages",
            "synced_notebook_notes",
            "synced_notebook_sources",
            "synced_notebooks"
        )
        var allDeleted = true
        // Each delete runs even if an earlier one failed
        for (table in relatedTables) {
            runCatching {
                syncRepo.supabase.postgrest[table]
                    .delete {
                        filter {
                            eq("user_id", userId)
                            // Only the parent table keys notebooks by id; the child tables link to
                            // them through notebook_id. Every delete is also scoped to user_id.
                            if (table == "synced_notebooks") {
                                isIn("id", uniqueUuids)
                            } else {
                                isIn("notebook_id", uniqueUuids)
                            }
                        }
                    }
            }.onFailure { allDeleted = false }
        }
        // All tombstones are marked processed together. One failed table leaves every one of them
        // unmarked, even for the tables whose deletes succeeded.
        if (allDeleted) {
            processedTombstones.addAll(tombstones.map { it.id })
        }
    }
}
