package com.veldafen.ai

import android.Manifest
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.appearance.AppThemeMode
import applock.AppLockUi
import app.appearance.AppearanceScreen
import app.chat.ui.ChatScreen
import app.notebook.ui.NotebookDetailScreen
import app.notebook.ui.NotebooksScreen
import app.settings.AccountScreen
import app.settings.CloudProvidersScreen
import app.settings.DataControlsScreen
import app.settings.DeviceSettingsScreen
import app.security.SecuritySettingsScreen
import app.settings.PersonalityScreen
import app.settings.SettingsScreen
import app.settings.SubscriptionScreen
import com.veldafen.ai.presentation.saved.SavedMessagesScreen
import com.veldafen.ai.presentation.saved.SavedMessagesViewModel
import app.settings.VoiceSettingsScreen
import app.settings.PluginManagerScreen
import app.theme.AppTheme
import app.ui.callbacks.FlagSetterAction
import app.ui.models.HuggingFaceBrowserScreen
import app.ui.models.ModelsScreen
import com.veldafen.ai.presentation.appearance.AppearanceViewModel
import com.veldafen.ai.presentation.image.ImageGeneratorScreen
import com.veldafen.ai.presentation.image.ImageGeneratorViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.notebook.NotebooksViewModel
import com.veldafen.ai.domain.model.UpdateCheckState
import update.UpdateUi

/** The screens of the main activity; it starts on [Chat]. */
enum class Screen {
    Chat, Settings, Account, Appearance, Models, SavedMessages, Notebooks, NotebookDetail, ImageGeneration, Plugins,
    Cloud, Voice, Device, Security, DataControls, Subscription, Personality, HuggingFace,
}

/**
 * The main activity's content: the app theme from the saved appearance, and one screen at a time, starting on the
 * chat. Back returns to the chat from any other screen; while the app is locked it leaves the app instead.
 */
@Composable
fun MainActivityContent(activity: MainActivity) {
    val appearanceViewModel: AppearanceViewModel = hiltViewModel()
    val appearance by appearanceViewModel.state.collectAsState()
    val isDark = when (appearance.appThemeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
    }
    // The system bars' icons follow the theme: light icons on a dark one.
    SideEffect(FlagSetterAction(isDark, 1, activity))
    AppTheme(dark = isDark, accent = appearance.accentColor) {
        val chatViewModel = activity.chatViewModel
        val locked by activity.appLockManager.isLocked.collectAsState()
        // The window is kept out of screenshots and the recents preview while the lock is on.
        val lockEnabled by activity.appLockManager.isAppLockEnabled.collectAsState()
        LaunchedEffect(lockEnabled, locked) {
            if (lockEnabled || locked) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        var screen by rememberSaveable { mutableStateOf(Screen.Chat) }
        var selectedNotebookId by rememberSaveable { mutableStateOf<String?>(null) }

        BackHandler(enabled = locked) { activity.moveTaskToBack(true) }
        // A screen opened from the settings list goes back to it; one opened from the chat, to the chat.
        var backTarget by rememberSaveable { mutableStateOf(Screen.Chat) }
        val fromSettings = { target: Screen -> { backTarget = Screen.Settings; screen = target } }
        BackHandler(enabled = !locked && screen != Screen.Chat) {
            screen = if (screen == Screen.Settings) Screen.Chat else backTarget
        }
        val toast = { message: String -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }

        AnimatedContent(
            targetState = screen,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            transitionSpec = { fadeIn(tween(200)) togetherWith fadeOut(tween(200)) },
            label = "screen",
        ) { target ->
            when (target) {
                Screen.Chat -> {
                    LaunchedEffect(Unit) { backTarget = Screen.Chat }
                    ChatScreen(
                        viewModel = chatViewModel,
                        onManagePlugins = { screen = Screen.Plugins },
                        // The chat's voice overlay (ChatOverlayPanel) starts the conversation itself.
                        onStartVoiceConversation = {},
                        onNavigateToSettings = { screen = Screen.Settings },
                        onNavigateToAccount = { screen = Screen.Account },
                        onNavigateToUpgrade = { screen = Screen.Subscription },
                        onNavigateToSaved = { screen = Screen.SavedMessages },
                        onNavigateToNotebooks = { screen = Screen.Notebooks },
                        onNavigateToImageGenerator = { screen = Screen.ImageGeneration },
                        onManageImageModels = { screen = Screen.Models },
                        onNavigateToModels = { screen = Screen.Models },
                        pendingText = null,
                        onPendingTextConsumed = null,
                        backgroundColor = wallpaperColor(appearance.chatWallpaperId, isDark),
                        contentColor = null,
                        enabled = !locked,
                        onNavigateToPersonality = { screen = Screen.Personality },
                    )
                }
                Screen.Settings -> SettingsScreen(
                    onBack = { screen = Screen.Chat },
                    onNavigateModels = fromSettings(Screen.Models),
                    onNavigateCloud = fromSettings(Screen.Cloud),
                    onNavigateVoice = fromSettings(Screen.Voice),
                    onNavigatePlugins = fromSettings(Screen.Plugins),
                    onNavigateDevice = fromSettings(Screen.Device),
                    onNavigateAppearance = fromSettings(Screen.Appearance),
                    onNavigateSecurity = fromSettings(Screen.Security),
                    onNavigateDataControls = fromSettings(Screen.DataControls),
                    onNavigateAccount = fromSettings(Screen.Account),
                    onNavigateSubscription = fromSettings(Screen.Subscription),
                    // The assistant's instructions: its personality and system prompt.
                    onNavigateMemory = fromSettings(Screen.Personality),
                    // The saved locale is applied when the activity is created again.
                    onLanguageChanged = { activity.recreate() },
                    updateManager = activity.appUpdateManager,
                )
                Screen.Cloud -> CloudProvidersScreen(onBack = { screen = backTarget }, onAction = toast)
                Screen.Voice -> VoiceSettingsScreen(onBack = { screen = backTarget })
                Screen.Device -> DeviceSettingsScreen(onBack = { screen = backTarget })
                Screen.Security -> SecuritySettingsScreen(activity.appLockManager, onBack = { screen = backTarget }, onMessage = toast)
                Screen.DataControls -> DataControlsScreen(onBack = { screen = backTarget })
                Screen.Subscription -> SubscriptionScreen(onBack = { screen = backTarget })
                // The chat reads the saved personality when it sends, so a change reaches it at once.
                Screen.Personality -> PersonalityScreen(
                    onBack = { screen = backTarget },
                    onPresetChange = { chatViewModel.updateAssistantPersonality(it) },
                )
                Screen.SavedMessages -> {
                    val viewModel: SavedMessagesViewModel = hiltViewModel()
                    val saved by viewModel.messages.collectAsState()
                    SavedMessagesScreen(messages = saved, onDelete = { id -> viewModel.delete(id) }, onBack = { screen = backTarget })
                }
                Screen.Account -> AccountScreen(onNavigateBack = { screen = backTarget })
                Screen.Appearance -> AppearanceScreen(onBack = { screen = backTarget })
                Screen.Models -> {
                    val viewModel: ModelManagerViewModel = hiltViewModel()
                    ModelsScreen(
                        onBack = { screen = backTarget },
                        // A blank path selects nothing.
                        onNavigateToChat = { path ->
                            if (path.isNotBlank()) chatViewModel.selectModel(path)
                            screen = Screen.Chat
                        },
                        onOpenHuggingFace = { screen = Screen.HuggingFace },
                        onToast = toast,
                        onUpgrade = { screen = Screen.Subscription },
                        onOpenImageGeneration = { screen = Screen.ImageGeneration },
                        initialTab = 0,
                        viewModel = viewModel,
                    )
                }
                Screen.HuggingFace -> {
                    val viewModel: ModelManagerViewModel = hiltViewModel()
                    // The view model's refusals (a plan's limit, a gated model) show as a toast.
                    val message = viewModel.screenState.collectAsState().value.operationMessage
                    LaunchedEffect(message) { if (message != null) { toast(message); viewModel.clearOperationMessage() } }
                    HuggingFaceBrowserScreen(
                        model = viewModel,
                        onBack = { screen = Screen.Models },
                        onQueryChange = viewModel::updateHuggingFaceQuery,
                        onRetry = viewModel::retryHuggingFaceSearch,
                        onLoadMore = viewModel::loadMoreHuggingFaceModels,
                        onToggleModel = viewModel::toggleHuggingFaceModel,
                        onDownloadVariant = viewModel::downloadHuggingFaceVariant,
                    )
                }
                // Picking a plugin uses it in the chat.
                Screen.Plugins -> PluginManagerScreen(
                    onBack = { screen = backTarget },
                    onSavePlugin = { plugin ->
                        chatViewModel.selectPlugin(plugin.id)
                        screen = Screen.Chat
                    },
                )
                Screen.Notebooks -> {
                    val viewModel: NotebooksViewModel = hiltViewModel()
                    NotebooksScreen(
                        viewModel = viewModel,
                        // The id is stored before the switch, so the detail reads it on its first composition.
                        onOpenNotebook = { id ->
                            selectedNotebookId = id
                            screen = Screen.NotebookDetail
                        },
                        onBack = { screen = Screen.Chat },
                    )
                }
                Screen.NotebookDetail -> {
                    val viewModel: NotebookDetailViewModel = hiltViewModel()
                    val notebookId = selectedNotebookId
                    if (notebookId != null) {
                        NotebookDetailScreen(
                            notebookId = notebookId,
                            viewModel = viewModel,
                            onBack = { screen = Screen.Notebooks },
                            onOpenMenu = { backTarget = Screen.NotebookDetail; screen = Screen.Subscription },
                        )
                    }
                }
                Screen.ImageGeneration -> {
                    val viewModel: ImageGeneratorViewModel = hiltViewModel()
                    ImageGeneratorScreen(
                        viewModel = viewModel,
                        onBack = { screen = Screen.Chat },
                        onOpenMenu = { screen = Screen.Settings },
                        onOpenModels = { screen = Screen.Models },
                        onUpgrade = { backTarget = Screen.ImageGeneration; screen = Screen.Subscription },
                    )
                }
            }
        }

        // An offered update; dismissing forgets the offer (a mandatory one can't be dismissed).
        val updateState by activity.appUpdateManager.checkState.collectAsState()
        (updateState as? UpdateCheckState.Available)?.let { available ->
            UpdateUi.UpdateDialog(available.info, activity.appUpdateManager, onDismiss = { activity.appUpdateManager.dismissUpdate() })
        }

        // The unlock screen covers everything while the app is locked.
        AnimatedVisibility(locked, enter = fadeIn(tween(200)), exit = fadeOut(tween(200))) {
            AppLockUi.AppLockScreen(activity.appLockManager, Modifier.fillMaxSize())
        }

        val reviewPromptVisible by ReviewPrompt.visible.collectAsState()
        if (reviewPromptVisible && !locked) {
            AlertDialog(
                onDismissRequest = { ReviewPrompt.answer(activity, review = false) },
                title = { Text(stringResource(R.string.review_prompt_title)) },
                text = { Text(stringResource(R.string.review_prompt_text)) },
                confirmButton = {
                    TextButton(onClick = { ReviewPrompt.answer(activity, review = true) }) {
                        Text(stringResource(R.string.review_prompt_review))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { ReviewPrompt.answer(activity, review = false) }) {
                        Text(stringResource(R.string.btn_not_now))
                    }
                },
            )
        }
    }
}

/** The chat background of a wallpaper id; a missing or unknown id is the monochrome one. */
private fun wallpaperColor(wallpaperId: String?, isDark: Boolean): Color = when (wallpaperId ?: "monochrome") {
    "navy" -> Color(if (isDark) 0xFF0A2A5E else 0xFFE2EDFC)
    "forest" -> Color(if (isDark) 0xFF0D3B2E else 0xFFE0EFE8)
    "plum" -> Color(if (isDark) 0xFF2A1A4E else 0xFFEFE8FC)
    "amber" -> Color(if (isDark) 0xFF2E1C13 else 0xFFFAF1E6)
    "graphite" -> Color(if (isDark) 0xFF1C1C1E else 0xFFE5E5EA)
    else -> if (isDark) Color.Black else Color(0xFFF2F2F6)
}
