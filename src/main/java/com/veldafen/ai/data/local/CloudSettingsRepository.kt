package com.veldafen.ai.data.local

import kotlinx.coroutines.flow.StateFlow

interface CloudSettingsRepository {
    fun get(): CloudSettings
    /**
     * transform returns a whole CloudSettings, so unchanged fields must be copied through.
     */
    fun update(transform: (CloudSettings) -> CloudSettings)
    fun observe(): StateFlow<CloudSettings>
}
