package app.engine.jobs

import android.util.Log
import com.localai.data.network.LlamaCppJniBridge
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import app.chat.prompt.PromptFormat

/**
 * Session maintenance tasks selected by [kind]: 0 and 3 generate a
 * streaming token, 1 resets the context, 2 generates a token batch and any
 * other value pre-prefills the system prefix.
 */
internal fun LlamaCppEngineImpl.llamaCppSessionTask(kind: Int): Any? {
    return when (kind) {
        0 -> LlamaCppJniBridge.generateStreamingTokenNative(nativeContextPtr, null)
        1 -> { LlamaCppJniBridge.safeResetContext(nativeContextPtr); Unit }
        2 -> LlamaCppJniBridge.safeGenerateTokenBatch(nativeContextPtr, 8)
        3 -> LlamaCppJniBridge.generateStreamingTokenNative(nativeContextPtr, null)
        else -> {
            // Builds the system prefix, pushes it into KV and records its key
            // in cachedSystemPrefixKey so it is not prefilled twice.
            if (nativeContextPtr == 0L) return Unit
            val systemPromptForPrefix = effectiveSystemPrompt()

            var modelPrefix: String? = null
            if (!systemPromptForPrefix.isBlank()) {
                // Prefer the model's own chat template; fall back to the
                // template's role prefix, then to the detected template.
                modelPrefix = LlamaCppJniBridge.safeApplyChatTemplate(
                    nativeContextPtr,
                    arrayOf("SYSTEM".lowercase(), "USER".lowercase()),
                    arrayOf(systemPromptForPrefix, "")
                )
                if (modelPrefix != null && !("" in modelPrefix)) {
                    modelPrefix = null
                }
                modelPrefix = modelPrefix?.substringBefore("")?.takeIf { !it.isBlank() }

                if (modelPrefix == null) {
                    val roleOpen = LlamaCppJniBridge.safeApplyChatTemplatePrefix(
                        nativeContextPtr,
                        arrayOf("SYSTEM".lowercase()),
                        arrayOf(systemPromptForPrefix)
                    )
                    if (!roleOpen.isNullOrBlank()) modelPrefix = roleOpen
                }
            }

            val detectedTemplate = templateCandidatesForModel(loadedLocalPath)
                .firstOrNull() ?: PromptFormat.CHATML
            val promptToTokenize = modelPrefix
                ?: systemPrefixForTemplate(detectedTemplate, systemPromptForPrefix)
            if (promptToTokenize.isBlank()) return Unit

            val sourceLabel = if (modelPrefix != null) "model-template" else detectedTemplate.name
            val key = sourceLabel + "" + systemPromptForPrefix
            if (key == cachedSystemPrefixKey) return Unit  // already in KV

            val prefilledTokens = LlamaCppJniBridge.safePrefill(nativeContextPtr, promptToTokenize, nPast = 0)
            if (prefilledTokens >= 0) {
                cachedSystemPrefixKey = key
                nPast = prefilledTokens
                lastFormattedPrompt = promptToTokenize
                Log.i(
                    "LlamaCpp",
                    "System prefix pre-prefilled: $prefilledTokens tokens (source=$sourceLabel)"
                )
            }
            Unit
        }
    }
}
