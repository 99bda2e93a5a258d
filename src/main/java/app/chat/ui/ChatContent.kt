package app.chat.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.Plugin
import kotlin.random.Random

/**
 * The empty-state greeting. Resolves one of the greeting states (downloading,
 * loading, studio, no-model, private, plugin, greeting) and cross-fades between
 * them. A plugin's suggested prompts fade in beneath the greeting while the
 * keyboard is hidden.
 */

val greetingIds = listOf(
    R.string.chat_greeting_1,
    R.string.chat_greeting_2,
    R.string.chat_greeting_3,
    R.string.chat_greeting_4,
    R.string.chat_greeting_5,
    R.string.chat_greeting_6,
    R.string.chat_greeting_7,
    R.string.chat_greeting_8,
    R.string.chat_greeting_9,
    R.string.chat_greeting_10,
    R.string.chat_greeting_11,
    R.string.chat_greeting_12,
    R.string.chat_greeting_13,
)

@Composable
fun ChatContent(
    userName: String,
    activeTab: ChatTab,
    isPrivateMode: Boolean,
    isLoadingLocalModel: Boolean,
    loadingModelName: String?,
    isDownloading: Boolean,
    downloadingModelName: String?,
    downloadProgress: Float,
    isModelLoadedOrCloud: Boolean,
    onChooseModel: () -> Unit,
    selectedPlugin: Plugin?,
    onSelectPlugin: (Plugin) -> Unit,
    modifier: Modifier,
) {
    val appColors = AppColors.current
    // rememberSaveable keeps the same greeting across recomposition and activity recreation. With
    // 13 ids the index is 0..12.
    val greetingIndex = rememberSaveable { Random.nextInt(greetingIds.size) }

    // Pick the greeting state to cross-fade between
    val contentState = when {
        isDownloading -> AppState.DOWNLOADING
        isLoadingLocalModel -> AppState.LOADING
        activeTab == ChatTab.Imagine -> AppState.STUDIO
        !isModelLoadedOrCloud -> AppState.NO_MODEL
        isPrivateMode -> AppState.PRIVATE
        selectedPlugin != null -> AppState.PLUGIN
        else -> AppState.GREETING
    }

    val density = LocalDensity.current
    // Any bottom IME inset above zero counts as the keyboard being shown.
    val isImeVisible = WindowInsets.ime.getBottom(density) > 0

    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Weight 1 takes all height left over, so the suggestions sit below the greeting at the
        // bottom.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            AnimatedContent(
                targetState = contentState,
                transitionSpec = {
                    fadeIn(tween(200)) togetherWith fadeOut(tween(150))
                },
                label = "greetingStateTransition",
            ) { targetState ->
                GreetingStateContent(
                    targetState,
                    selectedPlugin,
                    greetingIndex,
                    userName,
                    appColors,
                    downloadingModelName,
                    downloadProgress,
                    loadingModelName,
                    onChooseModel,
                    isModelLoadedOrCloud,
                )
            }
        }

        // Suggestions need a selected plugin with prompts, a usable model, no keyboard, and a
        // state other than loading, private or Imagine.
        val showSuggestions = !isImeVisible && !isLoadingLocalModel && !isPrivateMode && activeTab != ChatTab.Imagine && selectedPlugin != null && selectedPlugin.suggestedPrompts.isNotEmpty() && isModelLoadedOrCloud

        AnimatedVisibility(
            visible = showSuggestions,
            enter = fadeIn(tween(120)) + expandVertically(tween(120)),
            exit = fadeOut(tween(80)) + shrinkVertically(tween(80)),
        ) {
            PluginSuggestions(selectedPlugin, onSelectPlugin, appColors)
        }
    }
}
