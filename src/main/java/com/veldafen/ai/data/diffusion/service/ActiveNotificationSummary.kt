/*
 * Builds notification text from model name and progress, truncating the fraction: 42.9 gives
 * "Name: 42%".
 */
package com.veldafen.ai.data.diffusion.service

import com.veldafen.ai.data.diffusion.service.ModelDownloadService.ActiveNotificationInfo

object ActiveNotificationSummary {
    operator fun invoke(it: ActiveNotificationInfo): CharSequence = "${it.modelName}: ${it.progress.toInt()}%"
}
