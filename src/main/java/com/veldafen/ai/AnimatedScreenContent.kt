/*
 * Shows one app screen at a time, chosen by the shared currentScreen state, and animates the
 * switch whenever that state changes. Every navigation callback works by writing currentScreen.
 * Several callers also need Settings to open a particular section, and the boolean states serve as
 * one-shot requests for that. A callback sets a flag and switches to Settings in the same lambda.
 * SettingsScreen then reads the flag as an openX argument and clears it through the matching
 * onXHandled callback. All of these MutableState objects belong to the caller, so every branch
 * reads and writes the same values.
 */
package com.veldafen.ai

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.image.ImageGeneratorScreen
import com.veldafen.ai.presentation.image.ImageGeneratorViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.notebook.NotebooksViewModel
import com.veldafen.ai.presentation.saved.SavedMessagesViewModel
import app.appearance.AppearanceUiState
import app.settings.PersonalityScreen
import app.notebook.ui.NotebookDetailScreen
import app.notebook.ui.NotebooksScreen
import app.chat.ui.ChatScreen
import app.ui.models.SettingsScreen
import com.veldafen.ai.presentation.saved.SavedMessagesScreen

/**
 * The isDark flag picks the dark or light value from each color pair below. The chatSettings state
 * supplies the wallpaper and bubble ids plus the stats toggle. The inputText state holds text that
 * is handed to the chat once. The mainActivity parameter is used only to pass its appLockManager
 * and appUpdateManager to the settings.
 */
@Composable
fun AnimatedScreenContent(
    chatViewModel: ChatViewModel,
    sidebarOpen: MutableState<Boolean>,
    currentScreen: MutableState<Screen>,
    showMenu: MutableState<Boolean>,
    showDialog: MutableState<Boolean>,
    isPremium: MutableState<Boolean>,
    inputText: MutableState<String?>,
    showSettings: MutableState<Boolean>,
    mainActivity: MainActivity,
    selectedNotebookId: MutableState<String?>,
    chatSettings: MutableState<AppearanceUiState>,
    isDark: Boolean,
) {
    // The content lambda receives the target state instead of reading currentScreen.value. During
    // a transition, the outgoing content therefore keeps drawing its own screen while the incoming
    // one animates in.
    AnimatedContent(
        targetState = currentScreen.value
    ) { screen ->
        when (screen) {
            // A null wallpaper id is treated as "monochrome", and any unlisted id such as "sunset"
            // falls to the else branch. That branch uses the same pair as monochrome. For the
            // bubble, a null id becomes "default". An unlisted id uses userBubbleColor, and if
            // that is null it falls back to the default pair. pendingText is reset to null after
            // the chat consumes it, so later recompositions do not hand it over again.
            Screen.Chat -> ChatScreen(
                viewModel = chatViewModel,
                onManagePlugins = remember(sidebarOpen, currentScreen) {
                    {
                        // SettingsScreen receives this flag as openPlugins and resets it through
                        // onOpenPluginsHandled. It therefore acts as a request to open the plugins
                        // section, whatever its name suggests.
                        sidebarOpen.value = true
                        // Both writes happen in one callback, so when the Settings branch first
                        // composes, openPlugins is already true.
                        currentScreen.value = Screen.Settings
                    }
                },
                // The chat's voice overlay (ChatOverlayPanel) starts the conversation itself.
                onStartVoiceConversation = {},
                onNavigateToSettings = { currentScreen.value = Screen.Settings },
                onNavigateToAccount = remember(showMenu, currentScreen) { { showMenu.value = true; currentScreen.value = Screen.Settings } },
                onNavigateToUpgrade = remember(showDialog, currentScreen) { { showDialog.value = true; currentScreen.value = Screen.Settings } },
                onNavigateToModels = { currentScreen.value = Screen.Models },
                onNavigateToSaved = { currentScreen.value = Screen.SavedMessages },
                onNavigateToNotebooks = { currentScreen.value = Screen.Notebooks },
                onManageImageModels = {
                    isPremium.value = true
                    currentScreen.value = Screen.Settings
                },
                onNavigateToImageGenerator = { currentScreen.value = Screen.ImageGeneration },
                pendingText = inputText.value,
                onPendingTextConsumed = { inputText.value = null },
                backgroundColor = when (chatSettings.value.chatWallpaperId ?: "monochrome") {
                    "monochrome", "none", "black" ->
                        if (isDark) Color.Black else Color(0xFFF2F2F6)
                    "navy" ->
                        Color(if (isDark) 0xFF0A2A5E else 0xFFE2EDFC)
                    "forest" ->
                        Color(if (isDark) 0xFF0D3B2E else 0xFFE0EFE8)
                    "plum" ->
                        Color(if (isDark) 0xFF2A1A4E else 0xFFEFE8FC)
                    "amber" ->
                        Color(if (isDark) 0xFF2E1C13 else 0xFFFAF1E6)
                    "graphite" ->
                        Color(if (isDark) 0xFF1C1C1E else 0xFFE5E5EA)
                    else ->
                        if (isDark) Color.Black else Color(0xFFF2F2F6)
                },
                contentColor = when (chatSettings.value.userBubbleId ?: "default") {
                    "default" -> if (isDark) Color(0xFF2C2C2E) else Color(0xFFE9E9EE)
                    "iris", "purple" -> Color(if (isDark) 0xFF2D204A else 0xFFECE6F8)
                    "blue" -> Color(if (isDark) 0xFF203656 else 0xFFDCE8F8)
                    "green" -> Color(if (isDark) 0xFF1B382B else 0xFFDFECE5)
                    "amber" -> Color(if (isDark) 0xFF3D2817 else 0xFFF7ECE1)
                    "rose" -> Color(if (isDark) 0xFF3D1D24 else 0xFFF7E2E6)
                    // Any other id uses the custom color, if one is set
                    else -> chatSettings.value.userBubbleColor
                        ?: if (isDark) Color(0xFF2C2C2E) else Color(0xFFE9E9EE)
                },
                enabled = chatSettings.value.showGenerationStats,
                onNavigateToPersonality = { currentScreen.value = Screen.Personality },
            )
            // The models are the settings host's Models section (ModelManagerScaffold); nothing in the chat opens
            // Screen.Models (its onNavigateToModels is never called), so it shows the settings as Settings does.
            // The close callbacks only clear their own flag and leave the screen on Settings.
            // onOpenImageModelsHandled here only clears isPremium.
            Screen.Models, Screen.Settings -> SettingsScreen(
                // A picked model is used in the chat (a blank path selects nothing).
                onNavigateToChat = { id ->
                    if (id.isNotBlank()) chatViewModel.selectModel(id)
                    currentScreen.value = Screen.Chat
                },
                onBack = { currentScreen.value = Screen.Chat },
                // A chosen plugin is used in the chat.
                onOpenLink = { id ->
                    chatViewModel.selectPlugin(id)
                    currentScreen.value = Screen.Chat
                },
                openPlugins = sidebarOpen.value,
                onOpenPluginsHandled = remember(sidebarOpen) { { sidebarOpen.value = false } },
                openAccount = showMenu.value,
                onOpenAccountHandled = remember(showMenu) { { showMenu.value = false } },
                openSubscription = showDialog.value,
                onOpenSubscriptionHandled = remember(showDialog) { { showDialog.value = false } },
                openUpgrade = showSettings.value,
                onOpenUpgradeHandled = remember(showSettings) { { showSettings.value = false } },
                openImageModels = isPremium.value,
                onOpenImageModelsHandled = remember(isPremium) { { isPremium.value = false } },
                onOpenImageGeneration = { currentScreen.value = Screen.ImageGeneration },
                appLockManager = mainActivity.appLockManager,
                appUpdateManager = mainActivity.appUpdateManager,
            )
            // Each of these branches gets its view model from hiltViewModel() inside the branch.
            // As a result, a view model is requested only when its screen is being shown.
            Screen.SavedMessages -> {
                val viewModel: SavedMessagesViewModel = hiltViewModel()
                // The collectAsState overload called here has no initial value, which makes it
                // work on a StateFlow. The current list is available on first composition, and new
                // emissions recompose the screen.
                val saved by viewModel.messages.collectAsState()
                // Deleting only calls the view model. The list updates when the messages flow
                // emits again.
                SavedMessagesScreen(
                    messages = saved,
                    onDelete = { id -> viewModel.delete(id) },
                    onBack = { currentScreen.value = Screen.Chat }
                )
            }
            // The notebook list and the detail screen share selectedNotebookId, which is written
            // here and read by the NotebookDetail branch.
            Screen.Notebooks -> {
                val viewModel: NotebooksViewModel = hiltViewModel()
                // The id is stored before the screen switches, so the detail branch normally finds
                // a non-null selection.
                NotebooksScreen(
                    viewModel = viewModel,
                    onOpenNotebook = { id -> selectedNotebookId.value = id; currentScreen.value = Screen.NotebookDetail },
                    onBack = { currentScreen.value = Screen.Chat }
                )
            }
            // Back from the detail screen goes to Notebooks, not Chat, unlike the other secondary
            // screens.
            Screen.NotebookDetail -> {
                // The view model is requested before the null check, so it is obtained even when
                // no notebook is selected.
                val viewModel: NotebookDetailViewModel = hiltViewModel()
                // The value is copied to a local so that the null check and the argument use the
                // same value. This also lets the compiler treat it as non-null.
                val selId = selectedNotebookId.value
                // If no id is selected, this branch draws nothing for the detail screen.
                if (selId != null) {
                    // onOpenMenu raises showDialog, which Settings reads as openSubscription. The
                    // menu therefore lands on the subscription section.
                    NotebookDetailScreen(
                        notebookId = selId,
                        viewModel = viewModel,
                        onBack = { currentScreen.value = Screen.Notebooks },
                        onOpenMenu = remember(showDialog, currentScreen) { { showDialog.value = true; currentScreen.value = Screen.Settings } }
                    )
                }
            }
            // Like onManageImageModels in Chat, onOpenModels raises isPremium and moves to Settings
            // instead of opening Models.
            Screen.ImageGeneration -> {
                // The image view model is fetched only while this screen is active, like the other
                // branch-local view models.
                val viewModel: ImageGeneratorViewModel = hiltViewModel()
                // onUpgrade follows the same pattern as the chat's onNavigateToUpgrade: it raises
                // showDialog, which makes Settings open its subscription section.
                ImageGeneratorScreen(
                    viewModel = viewModel,
                    onBack = { currentScreen.value = Screen.Chat },
                    // The built studio's menu button opens the settings; asking for the plans is its onUpgrade.
                    onOpenMenu = { currentScreen.value = Screen.Settings },
                    onOpenModels = remember(isPremium, currentScreen) { { isPremium.value = true; currentScreen.value = Screen.Settings } },
                    onUpgrade = remember(showDialog, currentScreen) { { showDialog.value = true; currentScreen.value = Screen.Settings } },
                )
            }
            // Instructions (the personality) is opened from Settings, so back returns there. The preset goes
            // straight to chatViewModel.
            Screen.Personality -> PersonalityScreen(
                onBack = { currentScreen.value = Screen.Settings },
                onPresetChange = { chatViewModel.updateAssistantPersonality(it) },
            )
            else -> {}
        }
    }
}
