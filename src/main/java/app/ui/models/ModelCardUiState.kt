/*
 * Groups one model card's UI values: its download state, which panels are expanded, the settings
 * being edited, and its metadata with a loading flag.
 */
package app.ui.models

import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelMetadata

data class ModelCardUiState(
    val downloadState: DownloadState?,
    val isSettingsExpanded: Boolean,
    val editingSettings: ModelSettingsEntity?,
    val isDetailsExpanded: Boolean,
    val metadata: ModelMetadata?,
    val isMetadataLoading: Boolean
)
