/*
 * Loads per-chat state into the ChatViewModel, writing directly into its _uiState flow and its
 * fields. Each suspend function reads a repository (chat history, plugins, model settings or local
 * models), copies the result into the UI state, and then starts the view model's follow-up work. A
 * plugin change rerenders the plugin prompt. When a model is already loaded, it also cancels
 * prompt preparation and refreshes the model settings.
 */
package app.chat.ui

import com.veldafen.ai.presentation.chat.ChatViewModel

import kotlinx.coroutines.flow.update

class ChatStateLoader(
    private val viewModel: ChatViewModel
) {
    suspend fun loadChatPlugin(chatId: String?) {
        val chat = viewModel.chatHistory.getChat(chatId)
        // Returns early when the chat's plugin id equals the active one, including when both are
        // null. Reopening a chat with the same plugin therefore skips the rerender and the model
        // refresh. A chat lookup that returns null counts as having no plugin.
        if (viewModel.activePluginId == chat?.pluginId) return
        viewModel.activePluginId = chat?.pluginId
        val plugin = chat?.pluginId?.let { viewModel.pluginRepository.get(it) }
        viewModel._uiState.update { it.copy(activePlugin = plugin) }
        viewModel.renderedPluginPrompt = viewModel.renderPrompt(plugin)
        // This step runs only when a model is loaded; otherwise the new prompt is just stored for
        // later.
        if (viewModel._uiState.value.isModelLoaded) {
            viewModel.cancelPromptPreparation()
            viewModel.refreshModelSettings()
        }
    }

    suspend fun loadChatMessages(chatId: String) {
        val messages = viewModel.chatHistory.getMessages(chatId)
        // Replaces the messages and clears input, streaming, editing, error and pending image or
        // document state. The two history flags are true when any loaded message has an image or
        // document path, and false for an empty chat.
        viewModel._uiState.update { it.copy(
            messages = messages,
            currentInput = "",
            streamingText = null,
            isGenerating = false,
            pendingImagePath = null,
            isProcessingImage = false,
            isProcessingDocument = false,
            hasDocumentHistory = messages.any { message -> message.documentPath != null },
            pendingDocumentPath = null,
            documentTokenCount = 0,
            hasImageHistory = messages.any { message -> message.imagePath != null },
            isEditing = false,
            isRegenerating = false,
            documentText = "",
            errorMessage = null,
            currentChatId = chatId
        ) }
        // These calls run after the update, so any read they make of _uiState already sees the new
        // messages and currentChatId.
        viewModel.syncDocumentContext()
        viewModel.adoptChatPlugin(chatId)
        viewModel.refreshSavedIds(messages)
    }

    suspend fun setChatVoice(chatId: String?) {
        // The flag passed is always true, and the chat id is passed on even when it is null.
        viewModel.chatHistory.setChatVoice(chatId, true)
    }

    suspend fun collectModelSettings(chatId: String) {
        // collect suspends while the flow is active, so this call returns only when the flow
        // completes or the coroutine is cancelled.
        viewModel.modelSettingsRepo.observe(chatId).collect { loaded ->
            viewModel._uiState.update { current ->
                val hasLoadedSettings = loaded != null
                // A null emission keeps every current value but still sets modelSettingsLoaded.
                // The flag therefore means an emission arrived, not that saved settings exist.
                // topK, maxTokens and safetyMargin are copied without rounding.
                current.copy(
                    modelTemperature = if (hasLoadedSettings) loaded.temperature.roundToTenth() else current.modelTemperature,
                    modelTopP = if (hasLoadedSettings) loaded.topP.roundToTenth() else current.modelTopP,
                    modelTopK = if (hasLoadedSettings) loaded.topK else current.modelTopK,
                    modelRepeatPenalty = if (hasLoadedSettings) loaded.repeatPenalty.roundToTenth() else current.modelRepeatPenalty,
                    modelMinP = if (hasLoadedSettings) loaded.minP.roundToTenth() else current.modelMinP,
                    modelTypicalP = if (hasLoadedSettings) loaded.typicalP.roundToTenth() else current.modelTypicalP,
                    modelMaxTokens = if (hasLoadedSettings) loaded.maxTokens else current.modelMaxTokens,
                    modelSafetyMargin = if (hasLoadedSettings) loaded.safetyMargin else current.modelSafetyMargin,
                    modelSettingsLoaded = true
                )
            }
        }
    }

    suspend fun loadLocalModel(modelPath: String) {
        val localModels = viewModel.repository.getLocalModels()
        // This is null when no local model has this path or when the matching model has no
        // projector path.
        val visionProjectorPath = localModels.firstOrNull { model -> model.localPath == modelPath }?.mmprojLocalPath

        viewModel._uiState.update {
            it.copy(
                localModels = localModels,
                selectedModelPath = modelPath,
                visionProjectorPath = visionProjectorPath
            )
        }
        // The state is updated first, so selectedModelPath and the projector path are already set
        // when loadModel starts.
        viewModel.loadModel(modelPath)
    }

    suspend fun loadPluginPrompt(pluginId: String?) {
        // Unlike loadChatPlugin, there is no same-id check here, and the plugin id is also saved
        // on the current chat if one is set. A null pluginId clears the plugin.
        val plugin = pluginId?.let { viewModel.pluginRepository.get(it) }
        viewModel._uiState.update { it.copy(activePlugin = plugin) }
        viewModel.renderedPluginPrompt = viewModel.renderPrompt(plugin)
        viewModel._uiState.value.currentChatId?.let { viewModel.chatHistory.setChatPlugin(it, pluginId) }
        if (viewModel._uiState.value.isModelLoaded) {
            viewModel.cancelPromptPreparation()
            viewModel.refreshModelSettings()
        }
    }
}
