/*
 * Shows the voice conversation full screen over the chat, driven by VoiceConversationViewModel's
 * state flow. The orb view is created by AndroidView and kept in orb. Launched effects keyed on
 * that view, on the voice state and on the derived running and progress values feed the orb, and
 * they restart whenever those change. One talk action serves both the microphone-permission result
 * and the retry button. close stops the conversation and clears the caller's isOverlayVisible
 * flag, which hides the panel.
 */
package app.chat.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import app.palette.OrbTextureView
import app.palette.ThemeSwitchContinuation
import app.palette.VoicePackPalette
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.SuspendCaseLambda
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Palettes follow the voice pack's position in voicePacks and wrap around: with six palettes, the
 * seventh pack (index 6) gets 6 % 6 = 0, which is blue.
 */
private val orbPalettes = listOf(
    VoicePackPalette.blue, VoicePackPalette.teal, VoicePackPalette.sunset,
    VoicePackPalette.plum, VoicePackPalette.forest, VoicePackPalette.honey,
)

/**
 * The hands-free voice conversation over the chat: the orb in the voice pack's palette, the state, what was heard
 * and any error; opening it starts the conversation (asking for the microphone first), Stop ends it and closes.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun ChatOverlayPanel(
    backgroundColor: Color?,
    colors: AppUiColors,
    viewModel: ChatViewModel,
    isOverlayVisible: MutableState<Boolean>,
    onNavigateToSettings: () -> Unit,
) {
    val voice: VoiceConversationViewModel = hiltViewModel()
    val state = voice.state.collectAsState()
    val pack by voice.selectedVoicePack.collectAsState()
    // Null until the AndroidView factory runs; the effects keyed on orb.value rerun once it is
    // set.
    val orb = remember { mutableStateOf<OrbTextureView?>(null) }
    // Stop and the settings link both go through this, so the conversation is stopped before the
    // panel hides.
    val close = { voice.stop(); isOverlayVisible.value = false }
    // Tapping the orb: start when idle, retry after an error.
    val talk = VoiceErrorAction(false, voice, close, viewModel, state, 0)
    // The granted flag is not read: talk runs after the dialog whatever the answer.
    val microphone = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { talk() }
    // The conversation starts at once with the microphone permission, else after it is asked (SuspendCaseLambda case 3).
    LaunchedEffect(Unit, block = SuspendCaseLambda(voice, viewModel, microphone, null, 3) as suspend CoroutineScope.() -> Unit)
    val current = state.value.state
    // running covers listening and speaking, and progress is 1 only while speaking. The orb effect
    // therefore sees (false, 0) when idle, thinking or in error, (true, 0) while listening and
    // (true, 1) while speaking.
    val running = current == VoiceState.LISTENING || current == VoiceState.SPEAKING
    val progress = if (current == VoiceState.SPEAKING) 1f else 0f
    LaunchedEffect(progress, running, orb.value, block = ThemeSwitchContinuation(running, progress, orb, null) as suspend CoroutineScope.() -> Unit)
    // The orb swells with the audio level, boosted while speaking or listening (ChatFlowCollector kind 2).
    LaunchedEffect(orb.value, current) { voice.audioBands.collect(ChatFlowCollector(current, 2, orb)) }

    Column(
        Modifier.fillMaxSize().background(backgroundColor ?: colors.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        // An unknown pack gives indexOf -1, which is clamped to 0, so it gets the first palette.
        AndroidView(
            factory = { context -> OrbTextureView(context).also { orb.value = it } },
            modifier = Modifier.size(220.dp),
            update = { view -> view.setPalette(orbPalettes[voicePacks.indexOf(pack).coerceAtLeast(0) % orbPalettes.size]) },
        )
        Text(
            stringResource(
                // StateMapping's cases: 1 idle, 2 listening, 3 speaking, 4 thinking, 5 error.
                when (StateMapping.`$SwitchMap$app$chat$ui$VoiceState`[current.ordinal]) {
                    2 -> R.string.voice_state_listening
                    4 -> R.string.voice_state_thinking
                    3 -> R.string.voice_state_speaking
                    else -> R.string.voice_state_idle
                }
            ),
            color = colors.text,
        )
        state.value.transcript?.let { Text(it, color = colors.text2) }
        // The retry reuses the orb's talk action. The settings link closes first, so the voice
        // session ends before navigating.
        state.value.error?.let { error ->
            Text(error, color = colors.error)
            TextButton(onClick = talk) { Text(stringResource(R.string.btn_retry), color = colors.accent) }
            TextButton(onClick = { close(); onNavigateToSettings() }) {
                Text(stringResource(R.string.voice_settings_title), color = colors.accent)
            }
        }
        Row {
            TextButton(onClick = close) { Text(stringResource(R.string.voice_stop), color = colors.accent) }
        }
    }
}
