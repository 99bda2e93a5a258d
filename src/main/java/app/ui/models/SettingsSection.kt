package app.ui.models

import androidx.compose.runtime.MutableState

/**
 * The settings' sections, in the order of the settings list (ComposeFactoryLambda's kinds 0 to 11). The first
 * commit's SettingsDestinationContent names another set (AUTHENTICATION, CLOUD_CONNECTORS, ...); this is the one the
 * built screens have.
 */
enum class SettingsSection {
    Home, Models, Cloud, Voice, Plugins, Device, Appearance, Security, DataControls, Account, Subscription, Personality,
}

/** The models section's pages: the local list and the Hugging Face browser. */
enum class ModelsPage { Library, HuggingFace }

/** The section switch's ordinal key (StatusSuspendLambda reads it beside the section it sets). */
object SettingsConstants {
    @JvmField
    val value = 0
}

internal fun setFlag(state: MutableState<Any?>, value: Boolean) {
    state.value = value
}
