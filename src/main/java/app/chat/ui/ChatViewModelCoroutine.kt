/*
 * Runs one of several ChatViewModel background jobs, chosen by an index, as a suspend function
 * object that takes a CoroutineScope. Case 0 reloads the local model list, picks a model to keep
 * selected and loads or refreshes it. Cases 1 to 8 each collect a repository or preference flow
 * into a ChatViewModelCollector with the same index. These calls suspend for as long as the flow
 * runs, so each case needs its own coroutine. The final branch reapplies stored settings for the
 * selected model to the engine. All cases read and write the view model's shared `_uiState`.
 */
package app.chat.ui

import android.content.Context
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Any index above 8, or below 0, falls through to the settings-reapply branch.
 */
internal class ChatViewModelCoroutine(private val  viewModel: ChatViewModel, private val caseIndex: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (caseIndex) {
            0 -> {
                val models = viewModel.repository.getLocalModels()
                val prefs = viewModel.context.getSharedPreferences("model_preferences", Context.MODE_PRIVATE)
                // Cloud models are excluded both by their flag and by a "cloud:" id prefix.
                val visibleLocalModels = models.filter { !it.isCloudModel && it.id?.startsWith("cloud:") != true }
                val tier = viewModel.subscriptionRepository.getCurrentTier().value
                // The quota check counts only visible local models. It is false until entitlement
                // is resolved, so models are never hidden before then.
                val isOverQuota = viewModel.subscriptionRepository.isEntitlementResolved.value && tier.hasExcessModels(visibleLocalModels.size)
                val lastSelectedModelPathFallbackLastUsed = prefs.getString("last_selected_model_path", null)
                val currentSelected = viewModel._uiState.value.selectedModelPath
                // A model counts as loaded only if the UI flag is set and the view model also
                // holds a loaded path.
                val isModelActuallyLoaded = viewModel._uiState.value.isModelLoaded && viewModel.currentlyLoadedModelPath != null
                // Both existence checks stop a deleted model's saved path from being selected
                // again.
                val currentSelectedStillExists = currentSelected != null && models.any { it.localPath == currentSelected }
                val lastSelectedStillExists = lastSelectedModelPathFallbackLastUsed != null && models.any { it.localPath == lastSelectedModelPathFallbackLastUsed }
                // Prefer the current selection, then the last saved one, then the first model
                val fallbackModelPath = when {
                    currentSelectedStillExists -> currentSelected
                    lastSelectedStillExists -> lastSelectedModelPathFallbackLastUsed
                    else -> models.firstOrNull()?.localPath
                }
                val fallbackModelInfo = models.firstOrNull { it.localPath == fallbackModelPath }
                val mmprojPath = fallbackModelInfo?.mmprojLocalPath
                // A null or blank mmproj path means the chosen model has no projector, so any
                // pending image is discarded below.
                val needsMmproj = !mmprojPath.isNullOrBlank()
                
                if (!needsMmproj && viewModel._uiState.value.pendingImagePath != null) {
                    viewModel.discardPendingImage()
                }
                
                // A single update writes the model list, the selection and the quota data. The
                // over-quota list is emptied whenever the quota is not exceeded.
                viewModel._uiState.update { it.copy(localModels = models, selectedModelPath = fallbackModelPath,
                    currentMmprojPath = mmprojPath, areLocalModelsHiddenByQuota = isOverQuota, overQuotaLocalModels = if (isOverQuota) visibleLocalModels else emptyList()
                ) }
                // With no local models there is nothing to select, so the loaded path is cleared
                // and the UI is marked unloaded.
                if (fallbackModelPath == null) {
                    viewModel.currentlyLoadedModelPath = null
                    viewModel._uiState.update { it.copy(isModelLoaded = false, selectedModelPath = null) }
                } else if (isModelActuallyLoaded && viewModel.currentlyLoadedModelPath == fallbackModelPath) {
                    viewModel.refreshModelSettings()
                } else {
                    viewModel.loadModel(fallbackModelPath)
                }
            }
            1 -> {
                // This collects until the flow ends or the scope is cancelled.
                viewModel.chatHistory.getAllChats().collect(ChatViewModelCollector(viewModel, 1))
            }
            2 -> {
                gc.o0_2.f(DerivedFlow(viewModel.deviceSettingsRepo.observe(), 2))
                    .collect(ChatViewModelCollector(viewModel, 2))
            }
            3 -> {
                viewModel.repository.getDownloadStates().collect(ChatViewModelCollector(viewModel, 3))
            }
            4 -> {
                viewModel.getDownloadedImagePresets().collect(ChatViewModelCollector(viewModel, 4))
            }
            5 -> {
                val currentTier = viewModel.subscriptionRepository.getCurrentTier()
                val cloudSettings = viewModel.cloudSettingsRepo.observe()
                // The tier and cloud-settings flows are both fed in, and collector 5 receives the
                // result.
                gc.o0_2.f(gc.f0_2(currentTier, cloudSettings, TierSettingsTransform(3, 0, null)))
                    .collect(ChatViewModelCollector(viewModel, 5))
            }
            6 -> {
                // Observe the system prompt
                gc.o0_2.f(DerivedFlow(viewModel.personalityPreferences.getSystemPrompt(), 2))
                    .collect(ChatViewModelCollector(viewModel, 6))
            }
            7 -> {
                viewModel.pluginRepository.observeAll()
                    .collect(ChatViewModelCollector(viewModel, 7))
            }
            8 -> {
                viewModel.savedMessages.getAll().collect(ChatViewModelCollector(viewModel, 8))
            }
            else -> {
                // The branch returns silently if nothing is selected, if the selection is no
                // longer in the list, or if the model has no id.
                val path = viewModel._uiState.value.selectedModelPath ?: return
                val info = viewModel._uiState.value.localModels.find { it.localPath == path } ?: return
                val modelId = info.id ?: return
                val settings = viewModel.modelSettingsRepo.get(modelId)
                // The stats flag is refreshed before the guard below, so it updates even when the
                // engine settings are left unchanged.
                viewModel._uiState.update { it.copy(showGenerationStats = viewModel.isShowGenerationStatsEnabled()) }
                // Settings are not pushed while no model is loaded or while any generation is
                // running.
                if (!viewModel._uiState.value.isModelLoaded || viewModel._uiState.value.isGenerating || viewModel._isGeneratingImage.value) return
                // Pending preparation is cancelled first and rescheduled after applySettings, so
                // that preparation starts under the new settings. Input that is only whitespace
                // trims to empty and schedules nothing.
                viewModel.cancelPromptPreparation()
                viewModel.aiModelEngine.applySettings(viewModel.effectiveSettings(settings))
                val inp = viewModel._uiState.value.currentInput.trim()
                if (inp.isNotEmpty()) viewModel.schedulePromptPreparation(inp)
            }
        }
    }
}
