package com.veldafen.ai

import kotlinx.coroutines.CoroutineScope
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
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.appearance.AppThemeMode
import applock.AppLockUi
import app.theme.AppTheme
import app.ui.callbacks.FlagSetterAction
import com.veldafen.ai.presentation.appearance.AppearanceViewModel
import com.veldafen.ai.domain.model.UpdateCheckState
import update.UpdateUi

/**
 * The screens of the main activity (the first commit's AppScreen, also named Mode); it starts on [Chat]. The settings'
 * sections are app.ui.models.SettingsSection, inside [Settings] (HuggingFaceScreens' SettingsScreen).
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
        val lockedState = activity.appLockManager.isLocked.collectAsState()
        val locked by lockedState
        // The window is kept out of screenshots and the recents preview while the lock is on.
        val lockEnabled = activity.appLockManager.isAppLockEnabled.collectAsState()
        LaunchedEffect(lockEnabled.value, locked, block = SuspendCaseLambda(activity, lockEnabled, lockedState, null, 0) as suspend CoroutineScope.() -> Unit)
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
