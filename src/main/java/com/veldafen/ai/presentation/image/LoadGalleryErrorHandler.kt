/*
 * Logs a gallery-loading failure under the ImageGenVM tag and emits nothing; runCatching stops a
 * logging failure from escaping.
 */
package com.veldafen.ai.presentation.image

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class LoadGalleryErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        runCatching {
            Log.e("ImageGenVM", "Failed to load gallery images", e)
        }
    }

}
