/*
 * Replaces the document attached to a llama.cpp engine and returns the token count of the
 * resulting document block. All reads and writes of engine state happen while holding the engine's
 * native inference mutex.
 */
package app.engine.jobs

import android.util.Log
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.domain.model.DocumentContext
import kotlinx.coroutines.sync.withLock

suspend fun installDocument(engine: LlamaCppEngineImpl, document: DocumentContext?): Int {
    return engine.nativeInferenceMutex.withLock {
        // A document with blank text counts as no document.
        val normalized = document?.takeIf { !it.text.isBlank() }
        // If the name and text match the stored source, the function returns the cached count and
        // touches nothing. This also covers null replacing null: installing null twice returns the
        // same count.
        if (normalized?.name == engine.documentSource?.name && normalized?.text == engine.documentSource?.text) {
            return engine.documentBlockTokens
        }
        // This runs before the early exit below, so the new source is stored even when the engine
        // can't build a block yet.
        engine.clearPreparedPrompt()
        engine.documentSource = normalized
        if (!engine.isInitialized() || engine.nativeContextPtr == 0L) {
            engine.documentBlock = ""
            engine.documentBlockTokens = 0
            return 0
        }

        val started = System.nanoTime()
        engine.rebuildDocumentBlock()
        // Resetting the position and both prompt caches makes the next prompt get rebuilt from
        // scratch against the new block.
        engine.nPast = 0
        engine.lastFormattedPrompt = ""
        engine.cachedSystemPrefixKey = ""
        // The system prefix is prefilled again only when the document is removed.
        if (normalized == null) {
            engine.prefillSystemPrefix()
        }
        Log.i("LlamaCpp", "Document installed instantly in %.0fms for ${engine.documentBlockTokens} tokens".format((System.nanoTime() - started) / 1_000_000.0))
        return engine.documentBlockTokens
    }
}
