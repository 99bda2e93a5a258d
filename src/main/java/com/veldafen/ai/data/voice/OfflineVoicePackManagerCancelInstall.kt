/*
 * Cancels the active voice pack install: drops the job, its notification and the staging folder,
 * then marks the selected pack not installed.
 */
package com.veldafen.ai.data.voice

import download.DownloadNotificationHelper
import java.io.File

internal fun OfflineVoicePackManager.cancelInstallPack(packId: String?) {
    val target = packId ?: activeInstallingPackId ?: selectedPack.id
    // A null packId cancels unconditionally; a given id cancels only when it matches the active
    // install.
    if (activeInstallingPackId == target || packId == null) {
        val jobToCancel = activeInstallJob
        activeInstallJob = null
        activeInstallingPackId = null
        jobToCancel?.cancel()
        DownloadNotificationHelper.removeTask(context, "voice_$target")
        runCatching {
            File(root, ".staging").deleteRecursively()
        }
        val pack = voicePacks.firstOrNull { it.id == target } ?: selectedPack
        if (selectedPack.id == pack.id) {
            _state.value = stateFor(pack, VoicePackStatus.NOT_INSTALLED, 0f)
        }
    }
}
