/*
 * Hosts the settings screen. It reads the view model's screen state and keeps the current section,
 * models tab, overlay flag and a reset counter in remembered state, which it shares with
 * SettingsContent. Back presses, one-shot open flags, chat navigation and toasts are turned into
 * changes of that state or into caller callbacks through LaunchedEffect blocks. While the model
 * reports busy, a dialog that cannot be dismissed covers the screen. The file also holds a pulsing
 * loading skeleton, a helper that shows a text for two seconds, and constant tables.
 */
package app.ui.models

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.domain.UpdateManager
import app.ui.components.AppIconButton
import app.ui.components.IconButtonShape
import app.ui.components.pressScale
import app.ui.header.HeaderMetrics
import app.ui.header.HeaderState
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlinx.coroutines.CoroutineScope
import app.chat.ui.StateResetAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Returns one fixed dark gray, used for the title bar of the loading skeleton.
 */
@Composable
private fun placeholderColor(): Color = Color(0xFF2C2C2E)

/**
 * Settings screen host: tracks the current destination, reacts to external open requests
 * and shows a blocking dialog while the view model is busy.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun SettingsScreen(
    onNavigateToChat: (String) -> Unit,
    onBack: () -> Unit,
    onOpenLink: (String) -> Unit,
    openPlugins: Boolean,
    onOpenPluginsHandled: () -> Unit,
    openAccount: Boolean,
    onOpenAccountHandled: () -> Unit,
    openSubscription: Boolean,
    onOpenSubscriptionHandled: () -> Unit,
    openUpgrade: Boolean,
    onOpenUpgradeHandled: () -> Unit,
    onHomeReset: () -> Unit = {},
    openImageModels: Boolean,
    onOpenImageModelsHandled: () -> Unit,
    onOpenImageGeneration: () -> Unit,
    appLockManager: AppLockManager,
    appUpdateManager: UpdateManager,
    model: ModelManagerViewModel = viewModel()
) {
    val density = LocalDensity.current
    // The status bar inset arrives in pixels and is converted to dp, so it can be added to the
    // header metrics.
    val statusBarTop = with(density) { WindowInsets.statusBars.getTop(density).toDp() }
    val headerHeight = statusBarTop + HeaderMetrics.TopPadding + HeaderMetrics.BarHeight
    // Keyed on the height, so a change in the status bar inset builds a new HeaderState and drops
    // the old one.
    val headerState = remember(headerHeight) { HeaderState(headerHeight) }

    val screenState = model.screenState.collectAsState()
    // Every visit to settings starts on Home with the Library tab; these states are passed to
    // SettingsContent, which can change them.
    val destination = remember { mutableStateOf(SettingsSection.Home) }
    val modelsTab = remember { mutableStateOf(ModelsTab.Library) }
    val overlayVisible = remember { mutableStateOf(false) }
    // A counter rather than a flag, so the effect keyed on it runs again on every new value; 0 is
    // the start value and never triggers onHomeReset.
    val resetRequest = remember { mutableStateOf(0) }
    // The target joins section and tab, so switching only the models tab also moves the
    // transition.
    val transition = updateTransition(
        SettingsRoute(destination.value, modelsTab.value),
        label = "settingsDestination"
    )
    // A local copy of the toast text, so it stays visible after the view model's message is
    // cleared.
    val toastMessage = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Steps back one level at a time: the overlay closes first, then the section returns to Home,
    // and only on Home does the caller's onBack run. For example, on a models tab with the overlay
    // open, the first back closes the overlay, the second returns to Home with the tab reset to
    // Library, and the third leaves settings.
    val handleBack: () -> Unit = {
        when {
            overlayVisible.value -> overlayVisible.value = false
            destination.value != SettingsSection.Home -> {
                destination.value = SettingsSection.Home
                modelsTab.value = ModelsTab.Library
            }
            else -> onBack()
        }
    }
    // System back is intercepted only away from Home. On Home it passes to the outer handler.
    // While the app is locked, back leaves the app (MainActivityContent's handler).
    val locked by appLockManager.isLocked.collectAsState()
    // On Home this handler is off, so there handleBack runs only when SettingsContent calls
    // onBackPressed.
    BackHandler(enabled = !locked && destination.value != SettingsSection.Home, onBack = handleBack)

    // Each open flag works as a one-shot request (the first commit's StatusSuspendLambda and
    // VoicePackSelectionCoroutine): it sets the section, then reports it handled so the caller resets the flag. A
    // section opened so goes back where it was asked from.
    val requested = remember { mutableStateOf(false) }
    // Wraps a caller callback so that requested becomes true before the callback runs; requested
    // is never set back to false in this composable.
    fun handled(done: () -> Unit) = { requested.value = true; done() }
    // The same state object, typed as MutableState<Any?> so it can be handed to the request blocks
    // below.
    val section = destination as Any as MutableState<Any?>
    // Each effect is keyed on its flag, so it starts again whenever the flag changes, both when it
    // turns true and when the caller resets it to false.
    LaunchedEffect(openPlugins, block = StatusSuspendLambda(openPlugins, handled(onOpenPluginsHandled), section, null, 2) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(openAccount, block = StatusSuspendLambda(openAccount, handled(onOpenAccountHandled), section, null, 3) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(openSubscription, block = StatusSuspendLambda(openSubscription, handled(onOpenSubscriptionHandled), section, null, 0) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(openUpgrade, block = StatusSuspendLambda(openUpgrade, handled(onOpenUpgradeHandled), section, null, 0) as suspend CoroutineScope.() -> Unit)
    // The image models: the models on their Images tab (page 3).
    LaunchedEffect(openImageModels, block = VoicePackSelectionCoroutine(openImageModels, handled(onOpenImageModelsHandled), resetRequest as Any as MutableState<Any?>, section, null) as suspend CoroutineScope.() -> Unit)
    // Runs on every change of the section. Once any open request has been handled, reaching Home
    // leaves settings through onBack instead of showing the Home list.
    LaunchedEffect(destination.value) { if (requested.value && destination.value == SettingsSection.Home) onBack() }
    LaunchedEffect(resetRequest.value) {
        // Only a positive count on Home calls onHomeReset; a count raised while another section is
        // shown does nothing until the count changes again.
        if (resetRequest.value > 0 && destination.value == SettingsSection.Home) {
            onHomeReset()
        }
    }
    LaunchedEffect(screenState.value.chatModelToOpen) {
        // A null id ends the block at once; the effect runs again only when the id changes.
        val modelId = screenState.value.chatModelToOpen ?: return@LaunchedEffect
        onNavigateToChat(modelId)
        // Navigation comes first, and then the view model is told the request was handled.
        model.onChatNavigationHandled()
    }
    LaunchedEffect(screenState.value.toastMessage) {
        val message = screenState.value.toastMessage ?: return@LaunchedEffect
        // The text goes into local state with a timed clear. Clearing the model's message
        // afterwards lets the same text, posted again later, change the key and show once more.
        updateSearchQuery(scope, toastMessage, message)
        model.clearToastMessage()
    }

    // The scaffold adds no insets of its own, because the header height already includes the
    // status bar.
    Scaffold(
        containerColor = appColors().scaffoldBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        SettingsContent(
            innerPadding = innerPadding,
            headerState = headerState,
            transition = transition,
            model = model,
            onNavigateToChat = onNavigateToChat,
            scope = scope,
            onOpenImageGeneration = onOpenImageGeneration,
            onOpenLink = onOpenLink,
            appLockManager = appLockManager,
            onBack = onBack,
            appUpdateManager = appUpdateManager,
            screenState = screenState,
            modelsTab = modelsTab,
            destination = destination,
            toastMessage = toastMessage,
            resetRequest = resetRequest,
            overlayVisible = overlayVisible,
            onBackPressed = handleBack
        )
    }

    if (screenState.value.isBusy) {
        // There are no buttons and the dismiss callback is empty, so the dialog stays until isBusy
        // becomes false.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            title = { Text("Please wait") },
            text = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) },
            shape = RoundedCornerShape(24.dp),
            containerColor = Color(0xFF1E1E1E)
        )
    }
}

/**
 * Pulsing skeleton shown while the settings content loads.
 */
@Composable
internal fun LoadingPlaceholder(count: Int) {
    val transition = rememberInfiniteTransition(label = "settingsLoading")
    // The alpha moves from 0.42 to 0.78 and back, 760 ms each way, so one full pulse takes 1520
    // ms; every skeleton shape reads this one value, so they all pulse in step.
    val pulseAlpha by transition.animateFloat(
        initialValue = 0.42f,
        targetValue = 0.78f,
        animationSpec = infiniteRepeatable(
            tween(durationMillis = 760, easing = FastOutSlowInEasing),
            RepeatMode.Reverse
        ),
        label = "settingsLoadingAlpha"
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, top = HeaderMetrics.LocalHeaderHeight.current, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A short bar standing for a section title, drawn above the cards.
        Surface(
            modifier = Modifier
                .padding(start = 18.dp, bottom = 4.dp)
                .size(width = 104.dp, height = 13.dp)
                .graphicsLayer { alpha = pulseAlpha },
            shape = RoundedCornerShape(8.dp),
            color = placeholderColor()
        ) {}
        // Draws count cards of 94 dp; a count of 0 or less leaves only the title bar.
        repeat(count) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(94.dp)
                    .graphicsLayer { alpha = pulseAlpha },
                shape = RoundedCornerShape(22.dp),
                color = Color(0xFF1E1E1E),
                border = BorderStroke(1.dp, Color(0xFF38383A))
            ) {}
        }
    }
}

/**
 * Sets the state to the given text and clears it again after a short while,
 * unless it has been replaced in the meantime.
 */
internal fun updateSearchQuery(scope: CoroutineScope, messageState: MutableState<String?>, text: String) {
    // The char array copy makes a new String instance even for equal text, which the identity
    // check below relies on. Example: "Saved" posted at 0 s and again at 1.5 s; at 2 s the first
    // coroutine finds the second instance and leaves it, and the second clears it at 3.5 s.
    val shown = String(text.toCharArray())
    // An equal text would not replace the held one, so the state is cleared first.
    messageState.value = null
    messageState.value = shown
    scope.launch {
        delay(2_000)
        // Only clear the message if it is still the one this call set. Each call sets its own
        // string instance and compares by identity, so a later post of the same text keeps its
        // full time.
        if (messageState.value === shown) messageState.value = null
    }
}

/**
 * Matches one or more whitespace characters in a row.
 */
private val whitespaceRegex = Regex("\\s+")

// Chat template choices: template id (null for automatic) to display label
private val chatTemplates: List<Pair<String?, String>> = listOf(
    null to "Auto",
    "chatml" to "ChatML",
    "llama3" to "Llama 3",
    "gemma" to "Gemma",
    "mistral" to "Mistral",
    "phi3" to "Phi-3",
    "raw" to "Raw"
)
