package app.lambdas

import android.util.Log
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import app.ui.models.deleteDiffusionModel
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.util.LinkedHashSet

/**
 * Coroutine body for an item placement animation, a press interaction update,
 * or the deletion of an image model or a downloaded model.
 */
class ModelManagerAction private constructor(
    private val caseIndex: Int,
    private val payload: Any?,
    private val extra: Any?,
    private val position: Any?,
    private val durationMs: Long,
    private val viewModel: ModelManagerViewModel?,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Slot layout for case 0: payload holds the ItemAnimation, extra holds the spec and position
     * holds the delta.
     */
    constructor(
        itemAnimation: ItemAnimation,
        spec: FiniteAnimationSpec<IntOffset>,
        delta: IntOffset,
    ) : this(0, itemAnimation, spec, delta, 0L, null)

    /**
     * Case 2 puts presetId in payload and the preset in extra; position stays null.
     */
    constructor(
        viewModel: ModelManagerViewModel,
        durationMs: Long,
        preset: DiffusionModelPreset,
        presetId: String,
    ) : this(2, presetId, preset, null, durationMs, viewModel)

    /**
     * Case 3 puts the id set in payload and the model in extra.
     */
    constructor(
        viewModel: ModelManagerViewModel,
        model: ModelInfo,
        durationMs: Long,
        persistedIds: LinkedHashSet<String>,
    ) : this(3, persistedIds, model, null, durationMs, viewModel)

    /**
     * Case 1 puts the interaction source, which may be null, in payload and the press state in
     * extra.
     */
    constructor(
        pressedInteraction: MutableState<PressInteraction.Press?>,
        pressPosition: Offset,
        interactionSource: MutableInteractionSource?,
    ) : this(1, interactionSource, pressedInteraction, pressPosition, 0L, null)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // The casts below hold only because each constructor fixes its own caseIndex; any index
        // other than 0, 1 or 2 goes to deleteModel.
        when (caseIndex) {
            0 -> animatePlacement(
                payload as ItemAnimation,
                extra as FiniteAnimationSpec<IntOffset>,
                position as IntOffset,
            )
            1 -> replacePress(
                extra as MutableState<PressInteraction.Press?>,
                position as Offset,
                payload as MutableInteractionSource?,
            )
            // Only the two delete constructors pass a view model, so it is non-null here.
            2 -> deleteImageModel(viewModel!!, durationMs, extra as DiffusionModelPreset, payload as String)
            else -> deleteModel(viewModel!!, extra as ModelInfo, durationMs, payload as LinkedHashSet<String>)
        }
    }

    private suspend fun animatePlacement(
        itemAnimation: ItemAnimation,
        spec: FiniteAnimationSpec<IntOffset>,
        delta: IntOffset,
    ) {
        val animation = itemAnimation.placementAnimation
        try {
            var animationSpec = spec
            // An animation that is already running is continued with a spring spec.
            if (animation.isRunning) {
                animationSpec = if (animationSpec is SpringSpec<*>) animationSpec else interruptionSpec
            }
            if (!animation.isRunning) {
                // An idle item first jumps to its old offset, so the target works out to zero. For
                // example, delta (0, 40) snaps to (0, 40), and the target is (0, 40) - (0, 40) =
                // (0, 0).
                animation.snapTo(delta)
            }
            val target = animation.value - delta
            itemAnimation.placementAnimation.animateTo(target, animationSpec) {
                // Tracks the distance still left to the target, which reaches zero when the
                // animation ends.
                itemAnimation.placementDelta = value - target
            }
            // This line is reached only when animateTo finishes normally; on cancellation the flag
            // keeps its value.
            itemAnimation.isPlacementAnimationInProgress = false
        } catch (e: CancellationException) {
            // A cancelled animation ends without further state changes.
        }
    }

    private suspend fun replacePress(
        pressedInteraction: MutableState<PressInteraction.Press?>,
        pressPosition: Offset,
        interactionSource: MutableInteractionSource?,
    ) {
        // A press that is still pending is cancelled before the new one starts.
        val oldPress = pressedInteraction.value
        if (oldPress != null) {
            val cancel = PressInteraction.Cancel(oldPress)
            interactionSource?.emit(cancel)
            pressedInteraction.value = null
        }
        val press = PressInteraction.Press(pressPosition)
        interactionSource?.emit(press)
        // The stored press is the one that the next call cancels.
        pressedInteraction.value = press
    }

    /**
     * Deletes an image model preset. The preset is marked as deleting while the
     * work runs; failures are logged and the mark is cleared.
     */
    private suspend fun deleteImageModel(
        viewModel: ModelManagerViewModel,
        durationMs: Long,
        preset: DiffusionModelPreset,
        presetId: String,
    ) {
        val state = viewModel._uiState
        try {
            // The mark is set before the delay, so the preset shows as deleting for durationMs. A
            // zero or negative duration skips the wait.
            state.update { s -> s.copy(deletingModelIds = s.deletingModelIds + presetId) }
            if (durationMs > 0L) {
                delay(durationMs)
            }
            // Clearing isDownloaded and the deleting mark in one update means observers never see
            // one change without the other.
            state.update { s ->
                s.copy(
                    imageModels = s.imageModels.map { m ->
                        if (m.preset.id == presetId) {
                            m.copy(isDownloaded = false)
                        } else {
                            m
                        }
                    },
                    deletingModelIds = s.deletingModelIds - presetId,
                )
            }
            withContext(Dispatchers.IO) {
                deleteDiffusionModel(viewModel, preset)
            }
        } catch (e: CancellationException) {
            state.update { s -> s.copy(deletingModelIds = s.deletingModelIds - presetId) }
            throw e
        } catch (e: Exception) {
            Log.e("ModelManagerVM", "Failed to delete image model ${preset.id}", e)
            state.update { s -> s.copy(deletingModelIds = s.deletingModelIds - presetId) }
        }
    }

    /**
     * Deletes a downloaded model. The model ids are marked as deleting, removed
     * from the model list and the per-id state, and the model is then deleted off
     * the main thread. Failures are logged and the deleting mark is cleared.
     */
    private suspend fun deleteModel(
        viewModel: ModelManagerViewModel,
        model: ModelInfo,
        durationMs: Long,
        persistedIds: LinkedHashSet<String>,
    ) {
        val state = viewModel._uiState
        try {
            state.update { s -> s.copy(deletingModelIds = s.deletingModelIds + persistedIds) }
            // The selection is dropped before the delay, so a model being deleted is never shown
            // as selected.
            if (state.value.selectedModelPath == model.localPath) {
                viewModel.clearSelection()
            }
            if (durationMs > 0L) {
                delay(durationMs)
            }
            // Matching on localPath also removes entries whose id is not in persistedIds but point
            // to the same file.
            // A single update clears every per-id record for persistedIds together with the list.
            state.update { s ->
                val newList = s.localModels.filter { it.id !in persistedIds && it.localPath != model.localPath }

                // Only on-device models count against the tier's model limit.
                val nonCloud = newList.filter { !it.isCloudModel && !it.id.startsWith("cloud:") }
                val tier: SubscriptionTier = viewModel.subscriptionRepository.currentTier.value
                // The trim sheet is offered only after the entitlement is resolved.
                val excessToFilter = viewModel.subscriptionRepository.isEntitlementResolved.value &&
                    tier.hasExcessModels(nonCloud.size)
                s.copy(
                    deletingModelIds = s.deletingModelIds - persistedIds,
                    downloadStates = s.downloadStates.filterKeys { it !in persistedIds },
                    localModels = newList,
                    showTrimExcessModelsSheet = excessToFilter,
                )
            }

            // Files are removed only after the UI state no longer lists the model.
            withContext(Dispatchers.IO) {
                viewModel.repository.deleteModel(model)
            }
        } catch (e: CancellationException) {
            state.update { s -> s.copy(deletingModelIds = s.deletingModelIds - persistedIds) }
            throw e
        } catch (e: Exception) {
            Log.e("ModelManagerVM", "Failed to delete model ${model.id}", e)
            state.update { s -> s.copy(deletingModelIds = s.deletingModelIds - persistedIds) }
        }
    }
}
