/*
 * Shows the empty-chat greeting and, under it, a selected plugin's suggested prompts. ChatContent
 * turns its loading, tab, model, privacy and plugin flags into one GreetingState, checked in a
 * fixed priority order. AnimatedContent cross-fades GreetingStateContent on changes of that state.
 * GreetingStateContent builds a ChatGreetingContent from the chat's values and renders the state
 * through it. The suggestions block has its own visibility test, which also depends on whether the
 * keyboard is open.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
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

/**
 * Nullable model names are turned into empty strings further down, so the greeting never receives
 * null. downloadProgress is passed through unchanged.
 */
@Composable
fun ChatContent(
    userName: String,
    activeTab: ChatMode,
    isPrivateMode: Boolean,
    isLoadingLocalModel: Boolean,
    loadingModelName: String?,
    isDownloading: Boolean,
    downloadingModelName: String?,
    downloadProgress: Float,
    isModelLoadedOrCloud: Boolean,
    onChooseModel: () -> Unit,
    selectedPlugin: Plugin?,
    onSelectPlugin: (String) -> Unit,
    modifier: Modifier,
) {
    val appColors = AppColors.current
    // Random.nextInt(size) has an exclusive upper bound, so with 13 ids the index is 0..12 and
    // always valid for greetingIds. rememberSaveable keeps the same greeting across recomposition
    // and configuration changes.
    val greetingIndex = rememberSaveable { Random.nextInt(greetingIds.size) }

    // Pick the greeting state to cross-fade between
    val contentState = when {
        // The first true branch wins. For example, a download running in private mode shows
        // DOWNLOADING, and the Imagine tab shows STUDIO even when no model is loaded.
        isDownloading -> GreetingState.DOWNLOADING
        isLoadingLocalModel -> GreetingState.LOADING
        activeTab == ChatMode.Imagine -> GreetingState.STUDIO
        !isModelLoadedOrCloud -> GreetingState.NO_MODEL
        isPrivateMode -> GreetingState.PRIVATE
        selectedPlugin != null -> GreetingState.PLUGIN
        else -> GreetingState.FORMATTED
    }

    val density = LocalDensity.current
    // The keyboard counts as visible when its bottom inset is more than 0 px. Reading the inset
    // during composition recomposes this function while the keyboard opens or closes.
    val isImeVisible = WindowInsets.ime.getBottom(density) > 0

    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives the greeting all the height the suggestions don't use, which keeps the
        // suggestions at the bottom of the column.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // The new state fades in over 200 ms while the old one fades out over 150 ms. Only a
            // change of contentState starts a transition; changes to values such as progress
            // update the current content in place.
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

        // This test repeats the loading, private, Imagine and model checks but does not include
        // isDownloading. It also needs a plugin with at least one prompt and a hidden keyboard.
        val showSuggestions = !isImeVisible && !isLoadingLocalModel && !isPrivateMode && activeTab != ChatMode.Imagine && selectedPlugin != null && selectedPlugin.suggestedPrompts.isNotEmpty() && isModelLoadedOrCloud

        AnimatedVisibility(
            visible = showSuggestions,
            enter = fadeIn(tween(120)) + expandVertically(tween(120)),
            exit = fadeOut(tween(80)) + shrinkVertically(tween(80)),
        ) {
            // PluginSuggestions takes a nullable plugin and treats null as having no prompts.
            PluginSuggestions(selectedPlugin, onSelectPlugin, appColors)
        }
    }
}

/** The greeting for [state]: [ChatGreetingContent] with the chat's values. */
@Composable
fun AnimatedContentScope.GreetingStateContent(
    state: GreetingState,
    plugin: Plugin?,
    greetingIndex: Int,
    userName: String,
    colors: AppUiColors,
    downloadingModelName: String?,
    downloadProgress: Float,
    loadingModelName: String?,
    onChooseModel: () -> Unit,
    supportsImages: Boolean,
) = with(
    ChatGreetingContent(
        plugin, greetingIds[greetingIndex], userName, colors, downloadingModelName.orEmpty(), downloadProgress,
        loadingModelName.orEmpty(), onChooseModel, supportsImages,
    )
) { Content(state) }

/** The plugin's suggested prompts, each put in the composer by [onSelect]. */
@Composable
fun PluginSuggestions(plugin: Plugin?, onSelect: (String) -> Unit, colors: AppUiColors) {
    // The prompts are spaced 8 dp apart, with 8 dp below the last one.
    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Clipping comes before background and clickable, so the fill and the touch ripple follow
        // the 14 dp corners. Padding after clickable makes the padded area part of the touch
        // target.
        plugin?.suggestedPrompts.orEmpty().forEach { prompt ->
            Text(
                prompt,
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colors.surface2)
                    .clickable { onSelect(prompt) }.padding(horizontal = 14.dp, vertical = 10.dp),
                color = colors.text, fontSize = 14.sp,
            )
        }
    }
}
