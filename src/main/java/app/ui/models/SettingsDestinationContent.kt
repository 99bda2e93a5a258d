/*
 * Chooses and composes the settings screen for a SettingsDestination. The constructor holds the
 * view model, host callbacks and shared Compose states, and invoke is composed for each target of
 * the settings AnimatedContent. It branches on the section, and under Models also on the loading
 * flag and the models page. Back and navigation actions are helper objects built over sectionState
 * or modelsState plus an integer. Messages go through StringCallbackAdapter objects that all share
 * coroutineScope and toastMessage.
 */
package app.ui.models

import android.app.Activity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import app.appearance.AppearanceScreen
import app.chat.ui.StateResetAction
import app.chat.ui.InputActionHandler
import app.domain.UpdateManager
import app.security.SecuritySettingsScreen
import app.settings.AccountScreen
import app.settings.CloudProvidersScreen
import app.settings.DataControlsScreen
import app.settings.DeviceSettingsScreen
import app.settings.PersonalityScreen
import app.settings.PluginManagerScreen
import app.settings.SettingsScreen
import app.settings.SubscriptionScreen
import app.settings.VoiceSettingsScreen
import com.veldafen.ai.MainActivity
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.CoroutineScope

// Content of the settings AnimatedContent: shows the screen for the current destination.
@Suppress("UNCHECKED_CAST")
internal class SettingsDestinationContent(
    private val viewModel: ModelManagerViewModel,
    private val onSelectModel: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val onOpenImageGeneration: () -> Unit,
    private val onClose: (String) -> Unit,
    private val appLockManager: AppLockManager?,
    private val onBack: () -> Unit,
    private val updateManager: UpdateManager,
    private val uiState: State<ModelManagerScreenState>,
    private val modelsState: MutableState<ModelsPage>,
    private val sectionState: MutableState<SettingsSection>,
    private val toastMessage: MutableState<String?>,
    private val requestedTab: MutableState<Int>
) {

    /**
     * Called with each target destination of the AnimatedContent. Only destination.section picks
     * the branch, and modelsPage matters only under Models.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        destination: SettingsDestination
    ) {
        // These locals shadow the typed fields, so every helper below receives the widened
        // MutableState<Any?> view. The cast is unchecked because type arguments are erased, which
        // is why the class suppresses UNCHECKED_CAST.
        val sectionState = this.sectionState as MutableState<Any?>
        val modelsState = this.modelsState as MutableState<Any?>
        // Only Models reads modelsState or uiState. Every other section ignores
        // destination.modelsPage, so the same section with another page shows the same screen.
        when (destination.section) {
            // The cast to () -> Unit is checked only against Function0 at run time. If the helper
            // object is not a Function0, it throws ClassCastException here during composition.
            SettingsSection.Account -> AccountScreen(onNavigateBack = StateResetAction(sectionState, 18) as () -> Unit)
            SettingsSection.Cloud -> {
                // Cloud's action adapter uses 0, while Models, Security and this section each pass
                // a different integer to the same coroutineScope and toastMessage.
                CloudProvidersScreen(
                    onBack = StateResetAction(sectionState, 19) as () -> Unit,
                    onAction = StringCallbackAdapter(coroutineScope, toastMessage, 0)
                )
            }
            SettingsSection.Models -> {
                // uiState is a Compose State read during composition, so the branch is recomposed
                // when isLoadingModels changes. While it is true, the placeholder replaces both
                // models pages whatever modelsPage says.
                if (uiState.value.isLoadingModels) {
                    LoadingPlaceholder(3)
                } else {
                    // In the Library page, back is built over sectionState with 12, while the
                    // HuggingFace opener is built over modelsState with 13. Leaving the library
                    // therefore touches the section, and browsing touches only the page.
                    when (destination.modelsPage) {
                        // requestedTab.value (the tab asked for) is also read in composition.
                        ModelsPage.Library -> ModelsScreen(
                            onBack = ComposeFactoryLambda(sectionState, 12),
                            onNavigateToChat = onSelectModel,
                            onOpenHuggingFace = ComposeFactoryLambda(modelsState, 13),
                            onToast = StringCallbackAdapter(coroutineScope, toastMessage, 7),
                            onUpgrade = StateResetAction(sectionState, 17) as () -> Unit,
                            onOpenImageGeneration = onOpenImageGeneration,
                            initialTab = requestedTab.value,
                            viewModel = viewModel
                        )
                        // Query, retry, paging, toggling and variant downloads are passed as
                        // method references, so each event calls the view model directly. Only
                        // back is wrapped, and it is built over modelsState rather than
                        // sectionState, unlike the other sections' back actions.
                        ModelsPage.HuggingFace -> HuggingFaceBrowserScreen(
                            model = viewModel,
                            onBack = StateResetAction(modelsState, 16) as () -> Unit,
                            onQueryChange = viewModel::updateHuggingFaceQuery,
                            onRetry = viewModel::retryHuggingFaceSearch,
                            onLoadMore = viewModel::loadMoreHuggingFaceModels,
                            onToggleModel = viewModel::toggleHuggingFaceModel,
                            onDownloadVariant = viewModel::downloadHuggingFaceVariant
                        )
                    }
                }
            }
            SettingsSection.Device -> DeviceSettingsScreen(onBack = StateResetAction(sectionState, 20) as () -> Unit)
            // A chosen plugin is used in the chat.
            SettingsSection.Plugins -> {
                // The save handler casts its argument to Plugin and hands its id to onClose. An
                // argument of any other type throws ClassCastException when the handler runs.
                PluginManagerScreen(
                    onBack = StateResetAction(sectionState, 24) as () -> Unit,
                    onSavePlugin = InputActionHandler({ plugin -> onClose((plugin as Plugin).id) }, sectionState, 1)
                )
            }
            SettingsSection.Security -> {
                // When appLockManager is null, the Security section composes nothing, so the
                // AnimatedContent shows an empty target.
                if (appLockManager != null) {
                    SecuritySettingsScreen(
                        appLockManager = appLockManager,
                        onBack = StateResetAction(sectionState, 25) as () -> Unit,
                        onMessage = StringCallbackAdapter(coroutineScope, toastMessage, 3)
                    )
                }
            }
            SettingsSection.Appearance -> {
                AppearanceScreen(onBack = StateResetAction(sectionState, 27) as () -> Unit)
            }
            // The chat reads the saved personality when it sends, so a change reaches it at once.
            SettingsSection.Personality -> {
                // This requires the composition's context to be a MainActivity; any other context
                // throws ClassCastException. The view model is read at each composition of this
                // branch, not stored in the class.
                val chatViewModel = (LocalContext.current as MainActivity).chatViewModel
                // Personality, Voice, DataControls and Subscription all build their back action
                // over sectionState with 0, while the older sections use their own integers.
                PersonalityScreen(
                    onBack = ComposeFactoryLambda(sectionState, 0),
                    onPresetChange = { chatViewModel.updateAssistantPersonality(it) }
                )
            }
            // The sections SettingsDestinationContent lacks, as the built settings list opens them.
            SettingsSection.Voice -> VoiceSettingsScreen(onBack = ComposeFactoryLambda(sectionState, 0))
            SettingsSection.DataControls -> DataControlsScreen(onBack = ComposeFactoryLambda(sectionState, 0))
            SettingsSection.Subscription -> SubscriptionScreen(onBack = ComposeFactoryLambda(sectionState, 0))
            // The settings root. Each route action differs only by its integer.
            SettingsSection.Home -> {
                // The context must be an Activity, or the cast throws during composition. recreate
                // is called on this same instance, so the activity is rebuilt after a language
                // change.
                val activity = LocalContext.current as Activity
                // Only the root passes the host's onBack through unchanged. Every entry in the
                // list is instead built over sectionState with the integers 1 to 11, and none uses
                // modelsState.
                SettingsScreen(
                    onBack = onBack,
                    onNavigateModels = ComposeFactoryLambda(sectionState, 1),
                    onNavigateCloud = ComposeFactoryLambda(sectionState, 2),
                    onNavigateVoice = ComposeFactoryLambda(sectionState, 3),
                    onNavigatePlugins = ComposeFactoryLambda(sectionState, 4),
                    onNavigateDevice = ComposeFactoryLambda(sectionState, 5),
                    onNavigateAppearance = ComposeFactoryLambda(sectionState, 6),
                    onNavigateSecurity = ComposeFactoryLambda(sectionState, 7),
                    onNavigateDataControls = ComposeFactoryLambda(sectionState, 8),
                    onNavigateAccount = ComposeFactoryLambda(sectionState, 9),
                    onNavigateSubscription = ComposeFactoryLambda(sectionState, 10),
                    // The assistant's instructions: its personality and system prompt.
                    onNavigateMemory = ComposeFactoryLambda(sectionState, 11),
                    // The saved locale is applied when the activity is created again.
                    onLanguageChanged = { activity.recreate() },
                    updateManager = updateManager,
                )
            }
        }
    }
}
