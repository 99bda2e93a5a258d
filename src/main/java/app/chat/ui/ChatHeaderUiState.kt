/*
 * Holds what the chat header shows: the models and plugins, the current model path and active
 * plugin, and the switcher and initialization flags.
 */
package app.chat.ui

import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.Plugin

data class ChatHeaderUiState(
    val models: List<ModelInfo>,
    val selectedModelPath: String?,
    val modelSwitcherDisabled: Boolean,
    val plugins: List<Plugin>,
    val activePlugin: Plugin?,
    val isModelsInitialized: Boolean,
)
