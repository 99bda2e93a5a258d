package com.veldafen.ai

import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.appearance.AppThemeMode
import applock.AppLockUi
import app.appearance.AppearanceScreen
import app.chat.ui.StateResetAction
import app.domain.UpdateManager
import app.settings.AccountScreen
import app.settings.CloudProvidersScreen
import app.settings.DataControlsScreen
import app.settings.DeviceSettingsScreen
import app.security.SecuritySettingsScreen
import app.settings.PersonalityScreen
import app.settings.SettingsScreen as SettingsList
import app.settings.SubscriptionScreen
import app.settings.VoiceSettingsScreen
import app.settings.PluginManagerScreen
import app.theme.AppTheme
import app.ui.callbacks.FlagSetterAction
import app.ui.models.ComposeFactoryLambda
import app.ui.models.HuggingFaceBrowserScreen
import app.ui.models.ModelsPage
import app.ui.models.ModelsScreen
import app.ui.models.SettingsSection
import app.ui.models.StatusSuspendLambda
import app.ui.models.VoicePackSelectionCoroutine
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.presentation.appearance.AppearanceViewModel
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.domain.model.UpdateCheckState
import kotlinx.coroutines.CoroutineScope
import update.UpdateUi

/**
 * The screens of the main activity (the first commit's AppScreen, also named Mode); it starts on [Chat]. The settings'
 * sections are app.ui.models.SettingsSection, inside [Settings].
 */
enum class Screen {
    Chat, Settings, Models, SavedMessages, Notebooks, NotebookDetail, ImageGeneration, Personality,
}

/**
 * The main activity's content: the app theme from the saved appearance, and the first commit's main content
 * ([AnimatedScreenContent]), starting on the chat, with the lock screen and the update and review dialogs over it.
 * Back returns to the chat from any other screen; while the app is locked it leaves the app instead.
 */
@Composable
fun MainActivityContent(activity: MainActivity) {
    val appearanceViewModel: AppearanceViewModel = hiltViewModel()
    val chatSettings = remember { mutableStateOf(appearanceViewModel.state.value) }
    LaunchedEffect(appearanceViewModel) { appearanceViewModel.state.collect { chatSettings.value = it } }
    val appearance = chatSettings.value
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
        // The main content's states, from the first commit's initializers: the screen starts on the chat, the
        // notebook and the pending text on null, the settings' open requests on false.
        val screenState = saved<Screen>(StateInitializerLambda.chatStateA)
        val screen = screenState.value
        val selectedNotebookId = saved<String?>(StateInitializerLambda.nullStateA)
        val inputText = saved<String?>(StateInitializerLambda.nullStateB)
        val sidebarOpen = saved<Boolean>(StateInitializerLambda.falseStateA)
        val showMenu = saved<Boolean>(StateInitializerLambda.falseStateB)
        val showDialog = saved<Boolean>(StateInitializerLambda.falseStateC)
        val isPremium = saved<Boolean>(StateInitializerLambda.falseStateD)
        val showSettings = saved<Boolean>(StateInitializerLambda.falseStateE)

        BackHandler(enabled = locked) { activity.moveTaskToBack(true) }
        // Back leaves a notebook for the notebooks, any other screen for the chat (the settings' sections go back
        // to the settings list first).
        BackHandler(enabled = !locked && screen != Screen.Chat) {
            screenState.value = if (screenState.value == Screen.NotebookDetail) Screen.Notebooks else Screen.Chat
        }

        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            AnimatedScreenContent(
                chatViewModel, sidebarOpen, screenState, showMenu, showDialog, isPremium, inputText, showSettings,
                activity, selectedNotebookId, chatSettings, isDark,
            )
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

/** A state of the main content, saved with the activity, from its first-commit initializer. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun <T> saved(init: StateInitializerLambda) = rememberSaveable(init = init) as MutableState<T>

/**
 * The settings: the list and its sections (the first commit's settings host, HuggingFaceScreens' SettingsScreen with
 * SettingsDestinationContent, stays pending). The open requests of the other screens (the flags) open a section through
 * the first commit's coroutines; such a section goes back where it was asked from, one opened from the list to the list.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
@Composable
fun SettingsScreen(
    onUsePrompt: (String) -> Unit,
    onBack: () -> Unit,
    onSelectModel: (String) -> Unit,
    showSidebar: Boolean,
    onCloseSidebar: () -> Unit,
    showMenu: Boolean,
    onCloseMenu: () -> Unit,
    showDialog: Boolean,
    onCloseDialog: () -> Unit,
    showSettings: Boolean,
    onBackFromSettings: () -> Unit,
    currentDebugMode: String?,
    isPremium: Boolean,
    onNewChat: () -> Unit,
    onShowInstructions: () -> Unit,
    appLockManager: AppLockManager,
    appUpdateManager: UpdateManager,
    modifier: Modifier?,
    onOpenImageGeneration: () -> Unit,
) {
    val activity = LocalContext.current as MainActivity
    val section = remember { mutableStateOf<Any?>(SettingsSection.Home) }
    val modelsTab = remember { mutableStateOf<Any?>(0) }
    val requested = remember { mutableStateOf(false) }
    fun handled(done: () -> Unit) = { requested.value = true; done() }
    // The plugins (0 in the first commit's order: subscription, voice, plugins, account), the account and the plans.
    LaunchedEffect(showSidebar, block = StatusSuspendLambda(showSidebar, handled(onCloseSidebar), section, null, 2) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(showMenu, block = StatusSuspendLambda(showMenu, handled(onCloseMenu), section, null, 3) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(showDialog, block = StatusSuspendLambda(showDialog, handled(onCloseDialog), section, null, 0) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(showSettings, block = StatusSuspendLambda(showSettings, handled(onBackFromSettings), section, null, 0) as suspend CoroutineScope.() -> Unit)
    // The image models: the models on their Images tab.
    LaunchedEffect(isPremium, block = VoicePackSelectionCoroutine(isPremium, handled(onNewChat), modelsTab, section, null) as suspend CoroutineScope.() -> Unit)
    // Read when called: a second back before the next frame leaves the list.
    val back = { if (requested.value || section.value == SettingsSection.Home) onBack() else section.value = SettingsSection.Home }
    // While the app is locked, back leaves the app (MainActivityContent's handler).
    val locked by appLockManager.isLocked.collectAsState()
    BackHandler(enabled = !locked && section.value != SettingsSection.Home, onBack = back)
    val toast = { message: String -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    when (section.value as SettingsSection) {
        SettingsSection.Home -> SettingsList(
            onBack = onBack,
            onNavigateModels = ComposeFactoryLambda(section, 1),
            onNavigateCloud = ComposeFactoryLambda(section, 2),
            onNavigateVoice = ComposeFactoryLambda(section, 3),
            onNavigatePlugins = ComposeFactoryLambda(section, 4),
            onNavigateDevice = ComposeFactoryLambda(section, 5),
            onNavigateAppearance = ComposeFactoryLambda(section, 6),
            onNavigateSecurity = ComposeFactoryLambda(section, 7),
            onNavigateDataControls = ComposeFactoryLambda(section, 8),
            onNavigateAccount = ComposeFactoryLambda(section, 9),
            onNavigateSubscription = ComposeFactoryLambda(section, 10),
            // The assistant's instructions: its personality and system prompt.
            onNavigateMemory = ComposeFactoryLambda(section, 11),
            // The saved locale is applied when the activity is created again.
            onLanguageChanged = { activity.recreate() },
            updateManager = appUpdateManager,
        )
        // A blank path selects nothing.
        SettingsSection.Models -> ModelManagerScreen(
            activity.chatViewModel, back, ComposeFactoryLambda(section, 10), null, onOpenImageGeneration,
            initialTab = modelsTab.value as Int,
            onModelPicked = { path -> if (path.isNotBlank()) onSelectModel(path) else onBack() },
        )
        SettingsSection.Cloud -> CloudProvidersScreen(onBack = back, onAction = toast)
        SettingsSection.Voice -> VoiceSettingsScreen(onBack = back)
        // Picking a plugin uses it in the chat.
        SettingsSection.Plugins -> PluginManagerScreen(
            onBack = back,
            onSavePlugin = { plugin ->
                activity.chatViewModel.selectPlugin(plugin.id)
                onBack()
            },
        )
        SettingsSection.Device -> DeviceSettingsScreen(onBack = back)
        SettingsSection.Appearance -> AppearanceScreen(onBack = back)
        SettingsSection.Security -> SecuritySettingsScreen(appLockManager, onBack = back, onMessage = toast)
        SettingsSection.DataControls -> DataControlsScreen(onBack = back)
        SettingsSection.Account -> AccountScreen(onNavigateBack = back)
        SettingsSection.Subscription -> SubscriptionScreen(onBack = back)
        // The chat reads the saved personality when it sends, so a change reaches it at once.
        SettingsSection.Personality -> PersonalityScreen(
            onBack = back,
            onPresetChange = { activity.chatViewModel.updateAssistantPersonality(it) },
        )
    }
}

/**
 * The models: the list (on [initialTab]) and the Hugging Face browser (the models page). A picked model is selected in
 * the chat.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ModelManagerScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    onShowSettings: () -> Unit,
    modifier: Modifier?,
    onOpenImageGeneration: () -> Unit,
    initialTab: Int = 0,
    onModelPicked: (String) -> Unit = { path -> if (path.isNotBlank()) viewModel.selectModel(path); onBack() },
) {
    val context = LocalContext.current
    val toast = { message: String -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    val model: ModelManagerViewModel = hiltViewModel()
    val page = remember { mutableStateOf<Any?>(ModelsPage.Library) }
    if (page.value == ModelsPage.Library) {
        ModelsScreen(
            onBack = onBack,
            onNavigateToChat = onModelPicked,
            onOpenHuggingFace = ComposeFactoryLambda(page, 13),
            onToast = toast,
            onUpgrade = onShowSettings,
            onOpenImageGeneration = onOpenImageGeneration,
            initialTab = initialTab,
            viewModel = model,
        )
    } else {
        // The view model's refusals (a plan's limit, a gated model) show as a toast.
        val message = model.screenState.collectAsState().value.operationMessage
        LaunchedEffect(message) { if (message != null) { toast(message); model.clearOperationMessage() } }
        HuggingFaceBrowserScreen(
            model = model,
            onBack = StateResetAction(page, 16) as () -> Unit,
            onQueryChange = model::updateHuggingFaceQuery,
            onRetry = model::retryHuggingFaceSearch,
            onLoadMore = model::loadMoreHuggingFaceModels,
            onToggleModel = model::toggleHuggingFaceModel,
            onDownloadVariant = model::downloadHuggingFaceVariant,
        )
    }
}
