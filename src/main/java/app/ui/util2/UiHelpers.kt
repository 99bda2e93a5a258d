package app.ui.util2

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.appearance.AppThemeMode
import app.chat.ui.VoiceAction
import app.chat.ui.VoiceState
import com.veldafen.ai.domain.model.Plugin

object UiHelpers {
    /** The voice conversation's next state; an error stays until the conversation is stopped. */
    fun nextVoiceState(current: VoiceState, action: VoiceAction): VoiceState = when {
        action == VoiceAction.STOP -> VoiceState.IDLE
        action == VoiceAction.FAILURE -> VoiceState.ERROR
        current == VoiceState.ERROR -> VoiceState.ERROR
        action == VoiceAction.START_LISTENING || action == VoiceAction.LISTENING -> VoiceState.LISTENING
        action == VoiceAction.TRANSCRIPT_READY -> VoiceState.THINKING
        else -> VoiceState.SPEAKING
    }

    /** A theme mode chosen on screen whose launcher icon switch waits for the app to leave the foreground. */
    @Volatile
    var nightMode: AppThemeMode? = null

    /** Set once the application has registered its process-wide lifecycle callbacks. */
    @Volatile
    var initialized = false

    /** Makes the app's night mode follow [mode] (the system's own setting for SYSTEM). */
    fun applyNightMode(context: Context, mode: AppThemeMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            uiModeManager.setApplicationNightMode(
                when (mode) {
                    AppThemeMode.SYSTEM -> UiModeManager.MODE_NIGHT_AUTO
                    AppThemeMode.LIGHT -> UiModeManager.MODE_NIGHT_NO
                    AppThemeMode.DARK -> UiModeManager.MODE_NIGHT_YES
                }
            )
        } else {
            AppCompatDelegate.setDefaultNightMode(
                when (mode) {
                    AppThemeMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    AppThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                    AppThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                }
            )
        }
    }
}

/** The plugin's shown name: its string resource when it has one (the built-in plugins), else its stored name. */
@Composable
fun pluginName(plugin: Plugin): String = plugin.nameRes?.let { stringResource(it) } ?: plugin.name

/** The plugin's shown description: its string resource when it has one, else its stored description. */
@Composable
fun pluginDescription(plugin: Plugin): String = plugin.descriptionRes?.let { stringResource(it) } ?: plugin.description
