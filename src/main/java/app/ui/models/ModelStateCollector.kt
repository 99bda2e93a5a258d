/*
 * Applies values from the cloud settings, download-state and subscription-tier flows to the model
 * manager's UI state. The kind sets how each value is read. Every write is a compareAndSet retry
 * loop on _uiState, so if another writer changes the state in between, the loop reads it again and
 * reapplies its change instead of overwriting theirs.
 */
package app.ui.models

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.flow.FlowCollector

class ModelStateCollector(private val viewModel: ModelManagerViewModel, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val _uiState = viewModel._uiState
        var current: ModelManagerUiState
        when (kind) {
            0 -> {
                // The value is only cast, which throws if it is not CloudSettings. Any emission
                // starts a model refetch.
                value as CloudSettings
                viewModel.fetchModels()
            }
            1 -> handleDownloadStates(value as Map<String, DownloadState>)
            else -> {
                val tier = value as SubscriptionTier
                // The trim sheet is hidden for every non-FREE tier and while entitlement is
                // unresolved, so a FREE value seen before resolution never opens it.
                if (tier != SubscriptionTier.FREE || !viewModel.subscriptionRepository.isEntitlementResolved.value) {
                    do {
                        current = _uiState.value
                    } while (!_uiState.compareAndSet(current, current.copy(showTrimExcessModelsSheet = false)))
                } else {
                    do {
                        current = _uiState.value
                        // The count is taken inside the loop so it matches the snapshot being
                        // written. Cloud models and ids starting with "cloud:" are excluded, so
                        // three local models where one is "cloud:x" count as two.
                        val models = current.localModels.filter { !it.isCloudModel && !it.id.startsWith("cloud:") }
                    } while (!_uiState.compareAndSet(current, current.copy(showTrimExcessModelsSheet = tier.hasExcessModels(models.size))))
                }
            }
        }
    }

    suspend fun handleDownloadStates(downloadStates: Map<String, DownloadState>) {
        val _uiState = viewModel._uiState
        var current: ModelManagerUiState
        // Taken before the update so newly completed downloads can be detected
        val previousStates = _uiState.value.downloadStates
        do {
            current = _uiState.value
        } while (!_uiState.compareAndSet(current, current.copy(downloadStates = downloadStates)))

        // An id is just completed when it is Completed now and was not before, which includes ids
        // missing from the old map. Old {a: not Completed, b: Completed} and new {a: Completed, b:
        // Completed} yield only a.
        val justCompleted = downloadStates.filter { (id, state) -> state is DownloadState.Completed && previousStates[id] !is DownloadState.Completed }
        // With no new completions, the local models are not reloaded.
        if (justCompleted.keys.isEmpty()) return

        val updatedLocalModels = viewModel.repository.getLocalModels()
        do {
            current = _uiState.value
        } while (!_uiState.compareAndSet(current, current.copy(localModels = updatedLocalModels)))
        viewModel.seedMetadata(updatedLocalModels)

        val localModels = updatedLocalModels.filter { !it.isCloudModel && !it.id.startsWith("cloud:") }
        val resolved = viewModel.subscriptionRepository.isEntitlementResolved.value
        val tier = viewModel.subscriptionRepository.currentTier.value
        // This path can only open the sheet. Only the tier branch of emit closes it.
        if (resolved && tier.hasExcessModels(localModels.size)) {
            do {
                current = _uiState.value
            } while (!_uiState.compareAndSet(current, current.copy(showTrimExcessModelsSheet = true)))
        }
    }
}
