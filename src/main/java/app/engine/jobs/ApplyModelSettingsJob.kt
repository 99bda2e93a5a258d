package app.engine.jobs

import android.util.Log
import com.localai.data.network.LlamaCppJniBridge
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.local.ModelSettingsEntity
import kotlinx.coroutines.sync.withLock

/**
 * Applies the new [ModelSettingsEntity] to the loaded model.
 *
 * - Always updates [LlamaCppEngineImpl.currentSettings] and clears the
 *   prepared prompt.
 * - If neither the context size override nor the device settings changed
 *   (or no model path is set), applies sampling / template / system prompt
 *   in place and rebuilds the cached system prefix when needed.
 * - Otherwise releases the model and initialises it again with the new
 *   settings.
 *
 * The KV cache is invalidated when the prompt format or the document block
 * changed, because the cached `n_past` is no longer meaningful.
 */
internal suspend fun LlamaCppEngineImpl.applyModelSettingsJob(
    newSettings: ModelSettingsEntity?
) {
    var needsReload = false
    nativeInferenceMutex.withLock {
        val oldSettings = currentSettings
        currentSettings = newSettings
        clearPreparedPrompt()

        if (!isInitialized() || nativeContextPtr == 0L) return

        // Re-read device settings; a change there requires a full reload.
        val currentDeviceConfig = deviceSettingsRepo.get()
        var deviceChanged = false
        if (lastDeviceConfig != null && currentDeviceConfig != null && lastDeviceConfig != currentDeviceConfig) {
            deviceChanged = true
            lastDeviceConfig = currentDeviceConfig
        }

        // A context size or device settings change requires a model reload
        val ctxSizeChanged = oldSettings?.contextSizeOverride != newSettings?.contextSizeOverride
        needsReload = (ctxSizeChanged || deviceChanged) && !loadedLocalPath.isBlank()

        if (!needsReload) {
            // Detect prompt-related changes
            val promptChanged = oldSettings?.systemPrompt != newSettings?.systemPrompt ||
                    oldSettings?.templateOverride != newSettings?.templateOverride ||
                    oldSettings?.customPromptEnabled != newSettings?.customPromptEnabled ||
                    oldSettings?.customBos != newSettings?.customBos ||
                    oldSettings?.customEos != newSettings?.customEos ||
                    oldSettings?.stopWords != newSettings?.stopWords

            // With a document loaded, prompt or token budget changes require
            // rebuilding the document block.
            val maxGenChanged = oldSettings?.maxGenerationTokens != newSettings?.maxGenerationTokens ||
                    oldSettings?.contextSizeOverride != newSettings?.contextSizeOverride
            val docBlockRefreshNeeded = documentSource != null && (promptChanged || maxGenChanged)

            // The KV cache is invalidated when the prompt or the document
            // block changes; sampling-only changes keep it.
            val shouldInvalidateKv = promptChanged || docBlockRefreshNeeded

            if (shouldInvalidateKv) {
                Log.i("LlamaCpp", "Prompt settings changed, invalidating KV cache")
                nPast = 0
                lastFormattedPrompt = ""
                cachedSystemPrefixKey = ""
                clearPreparedPrompt()
            }

            // Apply sampling parameters.
            val temp = newSettings?.temperature ?: 0.7f
            val topP = newSettings?.topP ?: 0.9f
            val topK = newSettings?.topK ?: 40
            val repeatPen = newSettings?.repeatPenalty ?: 1.0f
            val applied = LlamaCppJniBridge.safeSamplingParams(
                nativeContextPtr, temp, topP, topK, repeatPen
            )
            Log.i(
                "LlamaCpp",
                "Sampling params applied=$applied " +
                        "(temp=$temp, topP=$topP, topK=$topK$repeatPen)"
            )

            if (docBlockRefreshNeeded) {
                rebuildDocumentBlock()
            }

            // Prefill the system prefix again after the KV cache was
            // invalidated.
            if (shouldInvalidateKv || docBlockRefreshNeeded) {
                prefillSystemPrefix()
            }
        }
    } // end mutex

    // The reload runs after the mutex has been released.
    if (needsReload) {
        val path = loadedLocalPath
        val docSaved = documentSource // Backup document source across reload
        release()
        documentSource = docSaved // Restore document source
        initialize(path, newSettings)
    }
}
