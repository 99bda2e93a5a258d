package app.engine.jobs

import android.os.Process
import com.localai.data.network.LlamaCppJniBridge
import com.veldafen.ai.data.engine.LlamaCppEngineImpl

/**
 * First-token pipeline: prefills the prompt and generates the first token
 * in a single native call. With images, the vision variant of that call is
 * used.
 */
internal fun prefillFirstToken(impl: LlamaCppEngineImpl, hasImages: Boolean, sanitizedPrompt: String, preDecodedImageBytes: Array<ByteArray?>?, visionParams: VisionRequest): String? {
    // Raise the thread priority during prefill and restore it afterwards.
    val previousPriority = runCatching { Process.getThreadPriority(Process.myTid()) }.getOrDefault(0)
    try {
        runCatching { Process.setThreadPriority(-1) }
        return if (!hasImages) {
            LlamaCppJniBridge.safePrefillAndGenerateFirstToken(
                impl.nativeContextPtr,
                sanitizedPrompt
            )
        } else {
            LlamaCppJniBridge.prefillVisionAndGenerateFirstToken(
                impl.nativeContextPtr,
                sanitizedPrompt,
                preDecodedImageBytes!!,
                visionParams.projectorPath
            )
        }
    } finally {
        runCatching { Process.setThreadPriority(previousPriority) }
    }
}
