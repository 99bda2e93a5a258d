package com.veldafen.ai.data.local

import gc.x0_2

interface CloudSettingsRepository {
    fun get(): CloudSettings
    /**
     * transform returns a whole CloudSettings, so unchanged fields must be copied through.
     */
    fun update(transform: (CloudSettings) -> CloudSettings)
    fun observe(): x0_2<CloudSettings>
}
