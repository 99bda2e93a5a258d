/*
 * Holds every value and callback that the image settings dialog needs, so the dialog can be
 * emitted later by invoking this object inside a composition. Invoking it forwards each stored
 * field unchanged to ImageSettingsDialog. Only settings is renamed, to currentSettings, and preset
 * to modelPreset; every callback keeps its own name.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ImageChatSettings

class ImageSettingsContent(
    private val showPreview: Boolean,
    private val onBack: () -> Unit,
    private val settings: ImageChatSettings,
    private val preset: DiffusionModelPreset,
    private val onPromptChange: (String?) -> Unit,
    private val onModelSelect: (DiffusionModelPreset?) -> Unit,
    private val onSizeChange: (String?) -> Unit,
    private val onStyleChange: (String?) -> Unit,
    private val onSeedChange: (String?) -> Unit,
    private val onNegativePrompt: (String?) -> Unit,
    private val onSteps: (Int?) -> Unit,
    private val onGuidance: (Float?) -> Unit,
    private val onImageCountChange: (Int?) -> Unit,
    private val onSave: (String?) -> Unit,
    private val onReset: (String?) -> Unit,
    private val onDelete: (String?) -> Unit,
    private val onRetry: () -> Unit
) {
    /**
     * Must be called from a composable context because it emits the dialog. Each call passes the
     * references fixed at construction, so other settings or callbacks need a new instance.
     */
    @Composable
    operator fun invoke() {
        ImageSettingsDialog(
            showPreview = showPreview,
            onBack = onBack,
            currentSettings = settings,
            modelPreset = preset,
            onPromptChange = onPromptChange,
            onModelSelect = onModelSelect,
            onSizeChange = onSizeChange,
            onStyleChange = onStyleChange,
            onSeedChange = onSeedChange,
            onNegativePrompt = onNegativePrompt,
            onSteps = onSteps,
            onGuidance = onGuidance,
            onImageCountChange = onImageCountChange,
            onSave = onSave,
            onReset = onReset,
            onDelete = onDelete,
            onRetry = onRetry
        )
    }
}
