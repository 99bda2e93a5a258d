package app.ui.models

/**
 * As a data class, equality covers both fields, so a change to modelsPage alone counts as a new
 * destination.
 */
internal data class SettingsDestination(
    val section: SettingsSection,
    val modelsPage: ModelsPage
)
