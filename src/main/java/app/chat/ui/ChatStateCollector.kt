/*
 * Handles values from several flows on behalf of a ChatViewModel, with one handler for each
 * caseIndex that reads and updates the view model's _uiState and other fields. Before touching
 * engine settings, most handlers check that a model is loaded and that neither text nor image
 * generation is running. They also cancel any pending prompt preparation before the settings
 * change. The chat-list handler picks the initial chat on its first emission and later recovers
 * when the open chat disappears.
 */
package app.chat.ui

import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.data.local.SavedMessage
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Flow collector shared by several [ChatViewModel] subscriptions; [caseIndex] picks the handler. */
class ChatStateCollector(
    val viewModel: ChatViewModel,
    val caseIndex: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any caseIndex above 7, or a negative one, replaces modelStats with the set of emitted
        // message ids, so duplicate ids collapse into one.
        when (caseIndex) {
            0 -> {
                // This runs before the idle check below, so the flag updates even when the rest of
                // the handler returns early.
                viewModel._uiState.update { it.copy(imageGenerationEnabled = viewModel.isShowGenerationStatsEnabled()) }
                if (!viewModel._uiState.value.isModelLoaded || viewModel._uiState.value.isGenerating || viewModel._isGeneratingImage.value) return
                viewModel.cancelPromptPreparation()
                // The value is read as ModelSettingsEntity and passed through effectiveSettings
                // before the engine receives it.
                viewModel.aiModelEngine.applySettings(viewModel.effectiveSettings(value as ModelSettingsEntity))
                // The draft is trimmed, so whitespace-only input schedules nothing, and "  hi " is
                // prepared as "hi".
                val pending = viewModel._uiState.value.currentInput.trim()
                if (pending.isNotEmpty()) viewModel.schedulePromptPreparation(pending)
            }
            1 -> {
                val list = value as List<ChatSession>
                viewModel._uiState.update { it.copy(chatList = list) }
                // The flag is set before any chat loads, so every later emission takes the
                // recovery branch instead.
                if (!viewModel.initialChatResolved) {
                    viewModel.initialChatResolved = true
                    if (viewModel._uiState.value.currentChatId == null) {
                        // An empty list gives null and leads to a new chat. An existing chat is
                        // reused only while it is still empty.
                        val shortcut = list.maxWithOrNull(
                            compareBy(ChatSessionSortKeys.initialPrimary, ChatSessionSortKeys.initialSecondary)
                        )
                        if (shortcut != null && viewModel.isChatEmpty(shortcut)) viewModel.loadChatMessages(shortcut.id)
                        else viewModel.createNewChat()
                    }
                } else if (!viewModel._uiState.value.isGenerating && !viewModel._isGeneratingImage.value) {
                    val currentId = viewModel._uiState.value.currentChatId
                    // The open chat was deleted elsewhere: switch to another one or start a new chat.
                    if (currentId != null && viewModel._uiState.value.messages.isNotEmpty() && viewModel.chatHistory.getChat(currentId) == null) {
                        // Uses a separate fallback ordering, and if no chat is left, a new one is
                        // created.
                        val next = list.maxWithOrNull(
                            compareBy(ChatSessionSortKeys.fallbackPrimary, ChatSessionSortKeys.fallbackSecondary)
                        )
                        if (next != null) viewModel.loadChatMessages(next.id) else viewModel.createNewChat()
                    }
                }
            }
            // Cases 2 and 6 do the same refresh under the same idle condition.
            2 -> if (viewModel._uiState.value.isModelLoaded && !viewModel._uiState.value.isGenerating && !viewModel._isGeneratingImage.value) {
                viewModel.cancelPromptPreparation(); viewModel.refreshModelSettings()
            }
            // Nothing happens for an empty map, for a map with no completed entry, or when a model
            // is already selected.
            3 -> if ((value as Map<*, *>).any { it.value is DownloadState.Completed } && viewModel._uiState.value.selectedModelPath == null) viewModel.loadLocalModels(true)
            4 -> {
                val presets = value as List<DiffusionModelPreset>
                if (presets.isEmpty()) return
                val selected = viewModel._selectedImagePreset.value
                // Keeps the current selection while it is still offered. For example, with presets
                // a and b and c selected, a last id of b selects b, and an unknown last id selects
                // a.
                if (presets.any { it.id == selected.id }) return
                val lastModelId = viewModel.diffusionPreferences.getLastModelId()
                viewModel.selectImagePreset(presets.find { it.id == lastModelId } ?: presets.first())
            }
            // The emitted value is ignored, and any emission triggers a reload.
            5 -> viewModel.loadLocalModels()
            6 -> if (viewModel._uiState.value.isModelLoaded && !viewModel._uiState.value.isGenerating && !viewModel._isGeneratingImage.value) {
                viewModel.cancelPromptPreparation(); viewModel.refreshModelSettings()
            }
            7 -> {
                val plugins = value as List<Plugin>
                // A missing or unknown activePluginId gives a null active plugin.
                val active = viewModel.activePluginId?.let { id -> plugins.find { it.id == id } }
                viewModel._uiState.update { it.copy(plugins = plugins, activePlugin = active) }
                val prompt = viewModel.renderPrompt(active)
                // renderedPluginPrompt caches the last prompt, so settings refresh only when it
                // changes. The cache updates even when no model is loaded.
                if (prompt != viewModel.renderedPluginPrompt) {
                    viewModel.renderedPluginPrompt = prompt
                    if (viewModel._uiState.value.isModelLoaded) viewModel.refreshModelSettings()
                }
            }
            else -> viewModel._uiState.update { at ->
                at.copy(modelStats = (value as List<SavedMessage>).map(SavedMessage::id).toSet())
            }
        }
    }
}
