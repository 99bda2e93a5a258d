package app.ui.models

/**
 * As a data class, equality covers both fields, so a change to modelsPage alone counts as a new
 * destination.
 */
internal data class SettingsDestination(
    val section: SettingsSection,
    val modelsPage: ModelsPage
)

/** The settings host's route (HuggingFaceScreens' SettingsScreen): its section and models page. */
internal typealias SettingsRoute = SettingsDestination

/** The models section's tabs are its [ModelsPage]s. */
typealias ModelsTab = ModelsPage
