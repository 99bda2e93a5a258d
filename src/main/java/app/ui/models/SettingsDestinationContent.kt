package app.ui.models

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.appearance.AppearanceScreen
import app.cache.BoundaryClassifier
import app.chat.ui.ComposeFactoryLambda
import app.chat.ui.ExternalLinkOpener
import app.chat.ui.InputActionHandler
import app.domain.UpdateManager
import app.security.SecuritySettingsScreen
import app.settings.AccountScreen
import app.settings.CloudProvidersScreen
import app.settings.PersonalityScreen
import app.settings.PluginManagerScreen
import app.settings.SettingsScreen
import app.ui.compose.DeviceSettingsScreen
import app.ui.layout.Dimension
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.CoroutineScope

// Content of the settings AnimatedContent: shows the screen for the current destination.
internal class SettingsDestinationContent(
    private val viewModel: ModelManagerViewModel,
    private val onSelectModel: (String) -> Unit,
    private val navigator: CoroutineScope,
    private val loadModels: () -> Unit,
    private val onClose: (String) -> Unit,
    private val appLockManager: AppLockManager?,
    private val contentSlot: () -> Unit,
    private val theme: UpdateManager,
    private val uiState: MutableState<ModelsUiState>,
    private val modelsState: MutableState<ModelsPage>,
    private val scope: MutableState<SettingsDestination>,
    private val navigatorSlot: MutableState<String?>,
    private val sizeState: MutableState<Int>
) {

    /**
     * Called with each target destination of the AnimatedContent. Only destination.section picks
     * the branch, and modelsPage matters only under MODELS.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        destination: SettingsDestination
    ) {
        // This when is a statement over an enum, so it must cover every SettingsSection, and a new
        // value needs a branch here. Callbacks come from a few shared adapter classes that differ
        // only by their integer argument. Keep each integer with its call site when moving or
        // adding code.
        when (destination.section) {
            SettingsSection.AUTHENTICATION -> AccountScreen(onBack = ComposeFactoryLambda(scope, 18))
            SettingsSection.CLOUD_CONNECTORS -> {
                CloudProvidersScreen(
                    onBackClick = ComposeFactoryLambda(scope, 19),
                    onSaveProviderConfig = StringCallbackAdapter(navigator, navigatorSlot, 0)
                )
            }
            SettingsSection.MODELS -> {
                // Reading uiState.value during composition subscribes this branch, so it switches
                // between the placeholder and a page whenever the loading flag changes. While
                // loading, neither models page is shown.
                if (uiState.value.isLoadingModels) {
                    LoadingPlaceholder()
                } else {
                    when (destination.modelsPage) {
                        // sizeState.value is also read in composition, so a new disk-space value
                        // recomposes the local page.
                        ModelsPage.LOCAL -> ModelsScreen(
                            downloadProgressProvider = SettingsRouteAction(scope, 12),
                            onSelectModel = onSelectModel,
                            checkCompatibility = SettingsRouteAction(modelsState, 13),
                            deleteModel = StringCallbackAdapter(navigator, navigatorSlot, 7),
                            onBackClick = ComposeFactoryLambda(scope, 17),
                            onRefreshClick = loadModels,
                            availableDiskSpace = sizeState.value,
                            viewModel = viewModel
                        )
                        // Back here is bound to modelsState, not to the destination state that the
                        // other back actions use.
                        ModelsPage.HUGGING_FACE -> HuggingFaceBrowserScreen(
                            viewModel = viewModel,
                            onBackClick = ComposeFactoryLambda(modelsState, 16),
                            onQueryChange = viewModel::updateHuggingFaceQuery,
                            onRetrySearch = viewModel::retryHuggingFaceSearch,
                            onLoadMore = viewModel::loadMoreHuggingFaceModels,
                            onToggleExpand = viewModel::toggleHuggingFaceModel,
                            onDownloadVariant = viewModel::downloadHuggingFaceVariant
                        )
                    }
                }
            }
            SettingsSection.DEVICE -> {
                DeviceSettingsScreen(
                    onBackClick = ComposeFactoryLambda(scope, 20),
                    onNavigateToBenchmark = ComposeFactoryLambda(scope, 21),
                    onManageDownloads = StringCallbackAdapter(navigator, navigatorSlot, 1)
                )
            }
            SettingsSection.CHAT_SETTINGS -> {
                Dimension.SettingsPanel(
                    onClose = ComposeFactoryLambda(scope, 22),
                    onNavigate = StringCallbackAdapter(navigator, navigatorSlot, 2),
                    onSignOut = ComposeFactoryLambda(scope, 23)
                )
            }
            SettingsSection.COMMAND_PALETTE -> {}
            SettingsSection.PLUGIN_MANAGER -> {
                PluginManagerScreen(
                    onBackClick = ComposeFactoryLambda(scope, 24),
                    onNavigateToStore = InputActionHandler(onClose, scope, 1)
                )
            }
            SettingsSection.SECURITY -> {
                // With no lock manager, this section draws nothing.
                if (appLockManager != null) {
                    SecuritySettingsScreen(
                        lockManager = appLockManager,
                        onNavigateBack = ComposeFactoryLambda(scope, 25),
                        onNavigateToSetup = StringCallbackAdapter(navigator, navigatorSlot, 3)
                    )
                }
            }
            // The error boundary gets its action bound to the destination state, like the other
            // screens.
            SettingsSection.ERROR -> BoundaryClassifier.ErrorBoundary(ComposeFactoryLambda(scope, 26))
            SettingsSection.APPEARANCE -> {
                AppearanceScreen(onBack = ComposeFactoryLambda(scope, 27))
            }
            SettingsSection.EXTERNAL_LINK -> {
                ExternalLinkOpener.OpenLink(
                    url = ComposeFactoryLambda(scope, 28),
                    host = ComposeFactoryLambda(scope, 29),
                    onConfirm = StringCallbackAdapter(navigator, navigatorSlot, 4)
                )
            }
            SettingsSection.PERSONALITY -> {
                PersonalityScreen(
                    onBackClick = SettingsRouteAction(scope, 0),
                    onNavigate = StringCallbackAdapter(navigator, navigatorSlot, 5)
                )
            }
            // The settings root. Each route action differs only by its integer, while About goes
            // through the string adapter instead.
            SettingsSection.SETTINGS_SHELL -> {
                SettingsScreen(
                    content = contentSlot,
                    onNavigateToProfile = SettingsRouteAction(scope, 1),
                    onNavigateToSecurity = SettingsRouteAction(scope, 2),
                    onNavigateToPlugins = SettingsRouteAction(scope, 3),
                    onNavigateToPersonalization = SettingsRouteAction(scope, 4),
                    onNavigateToModelsRoute = SettingsRouteAction(scope, 5),
                    onNavigateToHuggingFaceRoute = SettingsRouteAction(scope, 6),
                    onNavigateToDeviceRoute = SettingsRouteAction(scope, 7),
                    onNavigateToChatSettingsRoute = SettingsRouteAction(scope, 8),
                    onNavigateToAppearanceRoute = SettingsRouteAction(scope, 9),
                    onNavigateToCloudConnectionsRoute = SettingsRouteAction(scope, 10),
                    onNavigateToDataRoute = SettingsRouteAction(scope, 11),
                    onNavigateToAboutRoute = StringCallbackAdapter(navigator, navigatorSlot, 6),
                    appUpdateManager = theme,
                )
            }
        }
    }
}
