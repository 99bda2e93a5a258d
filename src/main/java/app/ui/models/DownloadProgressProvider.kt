/*
 * Gives the progress value of one in-progress download on each call.
 */
package app.ui.models

import com.veldafen.ai.domain.model.DownloadState

internal class DownloadProgressProvider(
    private val progress: DownloadState.InProgress
) : Function0<Float?> {

    override fun invoke(): Float? = progress.progress
}
