/*
 * Builds the main chat screen: it collects the chat and account view models' state flows, keeps
 * screen-local UI flags (open panels, chat mode, overlay, auto-scroll, toast text) in Compose
 * state, and hands both down to the top bar, message area, input area, drawer, pickers, dialogs
 * and sheets. User actions travel back as lambdas that call the view model or the navigation
 * callbacks, and many of them hide the keyboard first. One auto-scroll flag decides whether the
 * newest message stays in view: a drag on the list clears it, and reaching the bottom, switching
 * conversation or pressing the scroll-to-latest button sets it. Several effects call
 * scrollToLatest only while that flag is set. Short messages from several sources go through
 * setTextAndNotify into one toast state that clears itself after three seconds.
 */
package app.chat.ui

import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DiffusionSampleMethod
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.settings.AccountViewModel
import app.ui.components.AppBottomSheet
import app.ui.components.StatusToast
import app.ui.components.pressScale
import app.ui.util2.pluginName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.animation.FeatureIntroItem
import app.dialog.ModalDialogs.ModalDialog
import auth.GuestSession
import imagine.ImageGenerationEffects
import app.theme.AppMotion
import app.theme.appColors

/**
 * Bouton dédié pour revenir au bas de la conversation.
 * Affiché uniquement quand l'utilisateur a scrollé vers le haut et
 * qu'il y a du contenu en dessous.
 */
@Composable
private fun ScrollToLatestButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = appColors()
    // One interaction source feeds both pressScale and clickable, so the shrink to 0.9 follows the
    // same presses that fire onClick; with indication set to null, the scale is the only press
    // feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = CircleShape
    Box(
        modifier = modifier
            .size(40.dp)
            .shadow(6.dp, shape)
            .pressScale(0.9f, interactionSource)
            .clip(shape)
            .background(colors.surface)
            .border(1.dp, colors.outline, shape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_lucide_arrow_down),
            contentDescription = stringResource(R.string.chat_scroll_to_latest),
            modifier = Modifier.size(19.dp),
            tint = colors.iconTint
        )
    }
}

/**
 * Every destination is a callback. The nullable callbacks that are used here (account, upgrade,
 * image models, personality, pending-text consumer) are called with ?., so a null one makes its
 * action do nothing. Of the screen-local flags, only those made with rememberSaveable (overlay,
 * onboarding dismissal, auto-scroll, camera URI) survive activity recreation; the others start
 * fresh.
 */
@Composable
internal fun ChatScreen(
    viewModel: ChatViewModel,
    onManagePlugins: () -> Unit,
    onStartVoiceConversation: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToAccount: (() -> Unit)?,
    onNavigateToUpgrade: (() -> Unit)?,
    onNavigateToSaved: () -> Unit,
    onNavigateToNotebooks: () -> Unit,
    onNavigateToImageGenerator: () -> Unit,
    onManageImageModels: (() -> Unit)?,
    onNavigateToModels: (() -> Unit)?,
    pendingText: String?,
    onPendingTextConsumed: (() -> Unit)?,
    backgroundColor: Color?,
    contentColor: Color?,
    enabled: Boolean,
    onNavigateToPersonality: (() -> Unit)? = null,
) {
    val colors = appColors()
    val context = LocalContext.current
    // remember keeps the same service handle across recompositions; it is only handed down to the
    // message content.
    val clipboard = remember { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    val coroutineScope = rememberCoroutineScope()
    val drawerHeader = rememberDrawerHeader()

    // Each collectAsState subscribes while ChatScreen is composed and recomposes its readers on
    // every emission; because they are read through by delegates, a read inside a lambda or
    // remember block sees the value current at that moment.
    val state by viewModel.conversationState.collectAsState()
    val inputState by viewModel.inputState.collectAsState()
    val headerState by viewModel.headerState.collectAsState()
    val historyState by viewModel.historyState.collectAsState()
    val transcriptGateState by viewModel.transcriptGateState.collectAsState()
    val isModelLoading by viewModel.isModelLoading.collectAsState()
    val selectedImagePreset by viewModel.selectedImagePreset.collectAsState()
    val downloadedImagePresets by viewModel.downloadedImagePresets.collectAsState()
    val isGeneratingImage by viewModel.isGeneratingImage.collectAsState()
    val imageGenStatus by viewModel.imageGenStatus.collectAsState()
    val imageChatSettings by viewModel.imageChatSettings.collectAsState()
    val upscalingMessageIds by viewModel.upscalingMessageIds.collectAsState()
    val upscaleStatusMap by viewModel.upscaleStatusMap.collectAsState()
    val upscaleErrorMessage by viewModel.upscaleErrorMessage.collectAsState()
    val isDictating by viewModel.isDictating.collectAsState()
    val chatState by viewModel.uiState.collectAsState()
    val dictationAudioLevel by viewModel.dictationAudioLevel.collectAsState()
    val currentTier by viewModel.currentTier.collectAsState()

    // Modale de réduction des modèles locaux quand l'utilisateur en a
    // téléchargé plus que son palier ne le permet.
    val showTrimSheet by viewModel.showTrimExcessModelsSheet.collectAsState()
    // The trim sheet further down appears only when this flag is true and this list is non-empty.
    val excessModelsList by viewModel.excessLocalModels.collectAsState()

    // Compte utilisateur — lit l'état du profil.
    val accountViewModel: AccountViewModel = hiltViewModel()
    // Resolved by hiltViewModel() from the current ViewModelStoreOwner, unlike the chat view
    // model, which the caller passes in.
    val accountUi by accountViewModel.uiState.collectAsState()

    val downloadStates by viewModel.downloadStates.collectAsState()
    val hasCompletedOnboarding by viewModel.hasCompletedOnboarding.collectAsState()

    // A guest session counts as signed in just like a real user, so guests also get no sign-in
    // message when they skip onboarding.
    val isSignedIn = accountUi.currentUser != null || accountUi.authState is GuestSession
    // Saved across recreation so the overlay stays hidden once dismissed, even before
    // hasCompletedOnboarding turns true.
    val onboardingDismissed = rememberSaveable { mutableStateOf(false) }

    // Recomputed only when the map value changes; it picks the first in-progress entry in the
    // map's iteration order, so with two downloads running only one is reported.
    val activeDownloadEntry = remember(downloadStates) {
        downloadStates.entries.firstOrNull { it.value is DownloadState.InProgress }
    }
    val hasActiveDownload = activeDownloadEntry != null
    // With no active download, the name is an empty string and the progress is 0f, so the
    // onboarding gets non-null values either way.
    val downloadModelName = remember(activeDownloadEntry) { activeDownloadEntry?.key ?: "" }
    val downloadProgress = remember(activeDownloadEntry) {
        (activeDownloadEntry?.value as? DownloadState.InProgress)?.progress ?: 0f
    }

    // Example: completed false and dismissed false gives true; either flag being true hides the
    // onboarding.
    val showOnboarding = remember(hasCompletedOnboarding, onboardingDismissed.value) {
        !hasCompletedOnboarding && !onboardingDismissed.value
    }

    // A model counts as local and usable only when all three hold: not flagged as cloud, an id
    // without the "cloud:" prefix, and a non-blank local path.
    val hasVerifiedModels = remember(chatState.availableModels) {
        chatState.availableModels.any {
            !it.isCloudModel && !it.id.startsWith("cloud:") && !it.localPath.isNullOrBlank()
        }
    }
    // Modèle chargé, sinon premier modèle local vérifié
    val verifiedModelName = remember(chatState.selectedModelPath, chatState.availableModels) {
        // Example: when the selected path equals model A's localPath, A's name is used even if A
        // comes later in the list; with no match, the first model passing the same local test as
        // hasVerifiedModels is named, and the result is null when none passes.
        chatState.availableModels.firstOrNull { it.localPath == chatState.selectedModelPath }?.name
            ?: chatState.availableModels.firstOrNull {
                !it.isCloudModel && !it.id.startsWith("cloud:") && !it.localPath.isNullOrBlank()
            }?.name
    }

    val isOverlayVisible = rememberSaveable { mutableStateOf(false) }
    // Back first closes the overlay; while the overlay is hidden the handler is disabled and Back
    // goes to the next handler.
    BackHandler(enabled = isOverlayVisible.value) { isOverlayVisible.value = false }

    // Plain remember, so the mode goes back to Ask when the activity is recreated; here only the
    // top bar lambda and the tier effect below write it, and it is also passed to the content and
    // input areas.
    val chatMode = remember { mutableStateOf(ChatMode.Ask) }
    // Runs on first composition and on every tier change, moving a free user out of Imagine; the
    // top bar and the drawer also refuse to open Imagine features for free users.
    LaunchedEffect(currentTier) {
        if (currentTier == SubscriptionTier.FREE && chatMode.value == ChatMode.Imagine) {
            chatMode.value = ChatMode.Ask
        }
    }

    // These panel flags also use plain remember, so open panels close on activity recreation.
    val drawerVisible = remember { mutableStateOf(false) }
    val modelPickerVisible = remember { mutableStateOf(false) }
    val imageSettingsVisible = remember { mutableStateOf(false) }
    val imageStudioProDialogVisible = remember { mutableStateOf(false) }
    val notebooksProDialogVisible = remember { mutableStateOf(false) }
    val pluginSheetVisible = remember { mutableStateOf(false) }

    ImageGenerationEffects(null) { viewModel.onImageGenerationEvent(it) }

    // Refreshes the downloaded image presets each time the picker opens in Imagine mode; closing
    // the picker, or opening it in Ask mode, does nothing.
    LaunchedEffect(modelPickerVisible.value) {
        if (modelPickerVisible.value && chatMode.value == ChatMode.Imagine) {
            viewModel.refreshDownloadedImagePresets()
        }
    }

    val attachmentMenuVisible = remember { mutableStateOf(false) }
    // Holds the toast text, and null hides the toast; every write in this function goes through
    // setTextAndNotify, and the state is also handed to several children.
    val transientMessage = remember { mutableStateOf<String?>(null) }
    // Non-null opens the image viewer; the viewer's close action sets it back to null.
    val viewerTarget = remember { mutableStateOf<ImageViewerTarget?>(null) }

    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once and lasts until the screen leaves composition;
        // the collector is given the toast state and the screen's coroutine scope.
        accountViewModel.events.collect(ChatFlowCollector(transientMessage, coroutineScope, 0))
    }

    LaunchedEffect(upscaleErrorMessage) {
        // Showing the message and then clearing it in the view model resets the key to null, so
        // the same text arriving again later changes the key once more and is shown again.
        val message = upscaleErrorMessage ?: return@LaunchedEffect
        setTextAndNotify(coroutineScope, transientMessage, message)
        viewModel.clearUpscaleError()
    }

    // The account view model's outcome (a failed Google sign-in from the onboarding) shows like the other messages.
    LaunchedEffect(accountUi.infoMessage) {
        // Same show-then-clear pattern as the upscale error, here for the account view model's
        // info message.
        val message = accountUi.infoMessage ?: return@LaunchedEffect
        setTextAndNotify(coroutineScope, transientMessage, message)
        accountViewModel.clearErrorMessage()
    }

    LaunchedEffect(chatState.errorMessage) {
        // Same pattern for the chat view model's error, which clearError resets to null.
        val message = chatState.errorMessage ?: return@LaunchedEffect
        setTextAndNotify(coroutineScope, transientMessage, message)
        viewModel.clearError()
    }

    // Ferme le clavier dès qu'un panneau s'ouvre
    LaunchedEffect(
        drawerVisible.value,
        modelPickerVisible.value,
        imageSettingsVisible.value,
        attachmentMenuVisible.value
    ) {
        // Only an opening panel hides the keyboard; the effect also restarts when a panel closes,
        // but when that leaves all four flags false nothing happens.
        if (drawerVisible.value || modelPickerVisible.value || imageSettingsVisible.value || attachmentMenuVisible.value) {
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }

    LaunchedEffect(pendingText) {
        // Null or blank text is neither applied nor reported as consumed; non-blank text replaces
        // the input through onInputChanged before the caller is told, so once the caller clears it
        // the same text is not applied again.
        if (!pendingText.isNullOrBlank()) {
            viewModel.onInputChanged(pendingText)
            onPendingTextConsumed?.invoke()
        }
    }

    // Saved across recreation, this is the single switch every auto-scroll effect checks before
    // scrolling.
    val autoScrollEnabled = rememberSaveable { mutableStateOf(true) }
    // derivedStateOf makes readers recompose only when canScrollForward flips, not on every
    // scrolled pixel.
    val isAtBottom = remember { derivedStateOf { !listState.canScrollForward } }
    LaunchedEffect(isAtBottom.value) {
        // Only ever sets true; leaving the bottom through a fling or a programmatic scroll does
        // not clear the flag, only a drag start does.
        if (isAtBottom.value) autoScrollEnabled.value = true
    }

    LaunchedEffect(listState.interactionSource) {
        // A drag start means the user has taken over scrolling, so auto-scroll stops until the
        // bottom is reached again, and the keyboard closes with focus cleared.
        listState.interactionSource.interactions.collect { interaction ->
            if (interaction is DragInteraction.Start) {
                autoScrollEnabled.value = false
                keyboardController?.hide()
                focusManager.clearFocus()
            }
        }
    }

    // Read during composition, so each change of keyboard height recomposes and restarts the
    // effect below.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    LaunchedEffect(imeBottom) {
        // Example: the keyboard opening from 0 to 800 px restarts the effect with 800 and scrolls
        // if auto-scroll is on and messages exist; closing back to 0 does nothing.
        if (imeBottom > 0 && autoScrollEnabled.value && state.messages.isNotEmpty()) {
            scrollToLatest(listState)
        }
    }

    LaunchedEffect(historyState.currentConversationId) {
        // A conversation switch re-enables auto-scroll and jumps without animation to the last
        // item; totalItemsCount is read when the effect starts, so it reflects the layout known
        // then, and 0 means no jump.
        autoScrollEnabled.value = true
        val totalItems = listState.layoutInfo.totalItemsCount
        if (totalItems > 0) listState.scrollToItem(totalItems - 1)
    }

    // The keys include the last message's content, so each streamed text change restarts the
    // effect and keeps the growing reply in view; a restart cancels a scroll still running.
    LaunchedEffect(state.messages.size, state.messages.lastOrNull()?.content, isGeneratingImage, isModelLoading) {
        if (autoScrollEnabled.value) scrollToLatest(listState)
    }

    // A separate key on the generation flag, so the start and end of a reply each trigger a scroll
    // even when the message list itself has not changed.
    LaunchedEffect(state.isGenerating) {
        if (autoScrollEnabled.value) scrollToLatest(listState)
    }

    // Sélecteurs de fichiers, appareil photo et permission micro
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.attachImage(it.toString()) }
    }
    // A cancelled picker returns null and is ignored; a chosen URI reaches the view model as a
    // string, as in the image picker above.
    val documentPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.attachDocument(it.toString()) }
    }
    // Saved so the output URI survives activity recreation while the camera app is in front; it is
    // passed with cameraLauncher to the input area, and the result callback reads it.
    val cameraImageUri = rememberSaveable { mutableStateOf<Uri?>(null) }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = cameraImageUri.value
        // Attaches only after a successful capture with a known URI; a failed or cancelled capture
        // attaches nothing.
        if (success && uri != null) viewModel.attachImage(uri.toString())
    }
    // The grant result goes straight to a handler built from the context, screen scope, view model
    // and toast state; a new handler is built for each result.
    val audioPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        ImageActionHandler(context, coroutineScope, viewModel, transientMessage)(granted)
    }

    // ------------------------------------------------------ Sélecteur de modèle

    // Détermine l'état du sélecteur de modèle
    val hasModels = headerState.models.isNotEmpty() || headerState.selectedModelPath != null
    // Matches the selected path against either a model's localPath or its id, because the model
    // picker below stores localPath ?: id; with no match, the catalog's cleaned name for the path
    // is used when not blank, and otherwise the chip shows the no-model string.
    val selectedModelName = headerState.models.firstOrNull {
        it.localPath == headerState.selectedModelPath || it.id == headerState.selectedModelPath
    }?.name ?: headerState.selectedModelPath?.let { id ->
        PredefinedModelCatalog.cleanDisplayName(id).takeUnless { it.isNullOrBlank() }
    }
    val modelChipLabel = selectedModelName ?: stringResource(R.string.chat_no_model_chip)

    // Children of this Box draw in order, so the later ones (drawer, sheets, dialogs, onboarding,
    // toast) appear over the chat column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor ?: colors.background),
        contentAlignment = Alignment.TopCenter
    ) {
        // Voile transparent : un tap en dehors ferme le menu des pièces jointes
        if (attachmentMenuVisible.value) {
            // Full-size transparent layer without a ripple that closes the attachment menu on taps
            // that reach it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { attachmentMenuVisible.value = false }
            )
        }

        Column(modifier = Modifier.fillMaxSize()) {
            // While the overlay shows, the top bar is given Ask whatever the stored mode is.
            ChatTopBar(
                if (isOverlayVisible.value) ChatMode.Ask else chatMode.value,
                { mode ->
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    // A free user picking Imagine gets the pro dialog and the mode stays as it
                    // was; any other pick closes the overlay and switches mode.
                    if (mode == ChatMode.Imagine && currentTier == SubscriptionTier.FREE) {
                        imageStudioProDialogVisible.value = true
                    } else {
                        isOverlayVisible.value = false
                        chatMode.value = mode
                    }
                },
                state.messages.isNotEmpty(),
                { viewModel.newChat() },
                {
                    // Opening the drawer also closes the attachment menu.
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    attachmentMenuVisible.value = false
                    drawerVisible.value = true
                },
                state.isPrivateMode,
                remember(viewModel) { ChatActionDispatcher(viewModel, 0) }
            )

            // Takes all the height left under the top bar and stacks the chat column and the
            // overlay in that same space.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopCenter
            ) {
                // imePadding lifts both the message area and the input area above the keyboard.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .imePadding()
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .pointerInput(Unit) {
                                // A tap anywhere on the message area closes the keyboard and the
                                // attachment menu.
                                detectTapGestures(onTap = {
                                    keyboardController?.hide()
                                    focusManager.clearFocus()
                                    attachmentMenuVisible.value = false
                                })
                            },
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // Crossfades between the empty-chat layout and the message list only when
                        // emptiness changes, not on each new message.
                        AnimatedContent(
                            targetState = state.messages.isEmpty(),
                            modifier = Modifier.fillMaxSize(),
                            transitionSpec = { fadeIn() togetherWith fadeOut() },
                            label = "chatCenterTransition"
                        ) { isEmpty ->
                            AnimatedChatContent(
                                drawerHeader,
                                hasActiveDownload,
                                downloadModelName,
                                downloadProgress,
                                hasModels,
                                onManageImageModels,
                                onNavigateToSettings,
                                viewModel,
                                listState,
                                state,
                                autoScrollEnabled,
                                coroutineScope,
                                upscalingMessageIds,
                                upscaleStatusMap,
                                clipboard,
                                context,
                                enabled,
                                contentColor,
                                isGeneratingImage,
                                imageGenStatus,
                                isModelLoading,
                                transcriptGateState,
                                colors,
                                chatMode,
                                downloadedImagePresets,
                                headerState,
                                transientMessage,
                                viewerTarget
                            )(this, isEmpty)
                        }

                        // Bouton « aller en bas », visible quand la liste n'est pas en bas.
                        val showScrollToLatest by remember {
                            // Reads isAtBottom and the message list, so the button shows once the
                            // list can scroll further and at least one message exists.
                            derivedStateOf { !isAtBottom.value && state.messages.isNotEmpty() }
                        }
                        androidx.compose.animation.AnimatedVisibility(
                            visible = showScrollToLatest,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 16.dp, bottom = 12.dp),
                            enter = fadeIn(tween(180)) + scaleIn(AppMotion.snappySpring(), initialScale = 0.85f),
                            exit = fadeOut(tween(120)) + scaleOut(tween(120), targetScale = 0.85f)
                        ) {
                            ScrollToLatestButton(
                                onClick = {
                                    coroutineScope.launch {
                                        // Re-enables auto-scroll before scrolling, so later
                                        // messages keep being followed.
                                        autoScrollEnabled.value = true
                                        scrollToLatest(listState)
                                    }
                                }
                            )
                        }
                    }

                    // The input area hides while the overlay covers the screen, sliding by half
                    // its own height.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = !isOverlayVisible.value,
                        enter = slideInVertically(AppMotion.gentleSpring(), initialOffsetY = { it / 2 }) +
                            fadeIn(tween(200, easing = AppMotion.standardEasing)),
                        exit = slideOutVertically(AppMotion.gentleSpring(), targetOffsetY = { it / 2 }) +
                            fadeOut(tween(150, easing = AppMotion.standardEasing))
                    ) {
                        ChatInputArea(
                            hasModels,
                            modelChipLabel,
                            keyboardController,
                            focusManager,
                            viewModel,
                            autoScrollEnabled,
                            coroutineScope,
                            listState,
                            currentTier,
                            downloadedImagePresets,
                            selectedImagePreset,
                            inputState,
                            headerState,
                            context,
                            documentPickerLauncher,
                            imagePickerLauncher,
                            cameraImageUri,
                            cameraLauncher,
                            audioPermissionLauncher,
                            isOverlayVisible,
                            onManagePlugins,
                            chatMode,
                            attachmentMenuVisible,
                            state,
                            isGeneratingImage,
                            isModelLoading,
                            imageSettingsVisible,
                            isDictating,
                            dictationAudioLevel,
                            imageStudioProDialogVisible,
                            modelPickerVisible,
                            transientMessage,
                            pluginSheetVisible
                        )
                    }
                }

                // The overlay fills the area under the top bar, fading in while scaling up from
                // 0.92.
                androidx.compose.animation.AnimatedVisibility(
                    visible = isOverlayVisible.value,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(tween(240, easing = AppMotion.standardEasing)) +
                        scaleIn(AppMotion.gentleSpring(), initialScale = 0.92f),
                    exit = fadeOut(tween(160, easing = AppMotion.standardEasing)) +
                        scaleOut(tween(160), targetScale = 0.92f)
                ) {
                    ChatOverlayPanel(backgroundColor, colors, viewModel, isOverlayVisible, onNavigateToSettings)
                }
            }
        }

        // drawerVisible opens the drawer and onClose clears it; picking or creating a chat hides
        // the keyboard first.
        DrawerContent(
            forceExpanded = drawerVisible.value,
            onClose = { drawerVisible.value = false },
            chats = historyState.conversations,
            currentChatId = historyState.currentConversationId,
            onSelectChat = { conversationId ->
                keyboardController?.hide()
                focusManager.clearFocus()
                viewModel.switchToChat(conversationId)
            },
            onNewChat = {
                keyboardController?.hide()
                focusManager.clearFocus()
                viewModel.newChat()
            },
            onDeleteChat = { conversationId -> viewModel.deleteChats(listOf(conversationId)) },
            onRenameChat = viewModel::renameChat,
            onPinChat = viewModel::setChatPinned,
            onNavigate = {
                drawerVisible.value = false
                onNavigateToAccount?.invoke()
            },
            onMenuNavigate = { item ->
                NavigationActions(
                    {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        drawerVisible.value = false
                    },
                    item,
                    onNavigateToSaved,
                    // Free tier gets the pro dialog instead of notebooks or the image generator.
                    { if (currentTier == SubscriptionTier.FREE) notebooksProDialogVisible.value = true else onNavigateToNotebooks() },
                    { if (currentTier == SubscriptionTier.FREE) imageStudioProDialogVisible.value = true else onNavigateToImageGenerator() },
                    onManagePlugins,
                    { onNavigateToPersonality?.invoke() },
                    onNavigateToSettings
                )()
            },
            currentTier = currentTier,
            userName = drawerHeader.title,
            userPhoto = null,
            userEmail = drawerHeader.subtitle
        )

        // The mode decides which picker the shared modelPickerVisible flag opens: image presets in
        // Imagine mode, text models otherwise.
        if (chatMode.value == ChatMode.Imagine) {
            ImagePresetPickerSheet(
                modelPickerVisible.value,
                { modelPickerVisible.value = false },
                downloadedImagePresets,
                selectedImagePreset.id,
                { preset ->
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    viewModel.selectImagePreset(preset)
                },
                {
                    // Both navigation actions close the sheet before leaving, so it is not still
                    // open on return.
                    modelPickerVisible.value = false
                    onNavigateToImageGenerator()
                },
                {
                    modelPickerVisible.value = false
                    onManageImageModels?.invoke()
                }
            )
        } else {
            ModelPickerSheet(
                modelPickerVisible.value,
                { modelPickerVisible.value = false },
                headerState.models,
                headerState.selectedModelPath,
                { model ->
                    keyboardController?.hide()
                    focusManager.clearFocus()
                    // Stores localPath when present and id otherwise, which is why the chip label
                    // above matches against both.
                    viewModel.selectModel(model.localPath ?: model.id)
                },
                { onNavigateToSettings() }
            )
        }

        // Sélecteur des options de génération d'images (quand l'IA est en mode Imagine)
        if (chatMode.value == ChatMode.Imagine) {
            // Composed only in Imagine mode; the visibility flag is not reset on a mode change, so
            // a dialog left open reappears on returning to Imagine.
            ImageSettingsDialog(
                imageSettingsVisible.value,
                { imageSettingsVisible.value = false },
                imageChatSettings,
                selectedImagePreset,
                viewModel::setImageAspectRatio,
                viewModel::setImageNegativePrompt,
                { viewModel.setImageSampleMethod(DiffusionSampleMethod.valueOf(it)) },
                viewModel::setImageKarrasSchedule,
                { viewModel.setImageSteps(it.toInt()) },
                viewModel::setImageCfgScale,
                viewModel::setImageDenoiseStrength,
                viewModel::setImageSeed,
                { viewModel.setImageCpuResolution(it.toInt()) },
                viewModel::setImageUpscalerId,
                viewModel::setImageAutoUpscale,
                null,
                viewModel::resetImageSettingsToDefaults
            )
        }

        // Visionneuse : chemin à jour du message (ex. après agrandissement)
        val viewerImagePath = viewerTarget.value?.let { target ->
            state.messages.firstOrNull { it.id == target.messageId }?.imagePath ?: target.imagePath
        }
        // Uses the target's message id when present, otherwise finds the message by image path.
        // Example: a target without an id and with path P, where the message holding P is in
        // upscalingMessageIds, gives true; no target or no matching message gives false.
        val viewerIsUpscaling = viewerTarget.value?.let { target ->
            val messageId = target.messageId
                ?: state.messages.firstOrNull { it.imagePath == target.imagePath }?.id
            messageId != null && upscalingMessageIds.contains(messageId)
        } ?: false
        // Visible while viewerTarget is non-null; closing it clears viewerTarget, and the upscale
        // action passes the shown path to the view model.
        showImageDetail(
            viewerTarget.value != null,
            viewerImagePath,
            viewerTarget.value?.prompt,
            { viewerTarget.value = null },
            { path -> WaveformFrameUpdater(context, viewModel, coroutineScope, transientMessage)(path) },
            { path -> viewModel.upscaleImageByPath(path) },
            viewerIsUpscaling
        )

        // Both pro dialogs work the same way: dismiss and "not now" only hide the dialog, while
        // the upgrade button hides it and then calls onNavigateToUpgrade when given.
        ModalDialog(
            imageStudioProDialogVisible.value,
            R.drawable.ic_lucide_image,
            stringResource(R.string.image_studio_pro_required_title),
            stringResource(R.string.image_studio_pro_required_desc),
            "",
            listOf(
                FeatureIntroItem(
                    R.drawable.ic_lucide_sparkles,
                    stringResource(R.string.intro_studio_f1_title),
                    stringResource(R.string.intro_studio_f1_desc)
                ),
                FeatureIntroItem(
                    R.drawable.ic_lucide_cpu,
                    stringResource(R.string.intro_studio_f2_title),
                    stringResource(R.string.intro_studio_f2_desc)
                )
            ),
            { imageStudioProDialogVisible.value = false },
            stringResource(R.string.btn_upgrade_pro),
            {
                imageStudioProDialogVisible.value = false
                onNavigateToUpgrade?.invoke()
            },
            stringResource(R.string.btn_not_now),
            { imageStudioProDialogVisible.value = false }
        )

        // Same flow for notebooks; the drawer opens it for free users instead of the notebooks
        // screen.
        ModalDialog(
            notebooksProDialogVisible.value,
            R.drawable.ic_lucide_notebook_pen,
            stringResource(R.string.notebooks_pro_required_title),
            stringResource(R.string.notebooks_pro_required_desc),
            "",
            listOf(
                FeatureIntroItem(
                    R.drawable.ic_lucide_shield_check,
                    stringResource(R.string.intro_notebook_f1_title),
                    stringResource(R.string.intro_notebook_f1_desc)
                ),
                FeatureIntroItem(
                    R.drawable.ic_lucide_sparkles,
                    stringResource(R.string.intro_notebook_f2_title),
                    stringResource(R.string.intro_notebook_f2_desc)
                )
            ),
            { notebooksProDialogVisible.value = false },
            stringResource(R.string.btn_upgrade_pro),
            {
                notebooksProDialogVisible.value = false
                onNavigateToUpgrade?.invoke()
            },
            stringResource(R.string.btn_not_now),
            { notebooksProDialogVisible.value = false }
        )

        if (showTrimSheet && excessModelsList.isNotEmpty()) {
            // The first three listed models are preselected to be kept (trimExcessModels deletes the rest). The selection resets
            // whenever the list changes.
            val selectedForRemoval = remember(excessModelsList) {
                // Keyed on the list, it starts with the ids of the first three entries; a list
                // shorter than three gives all of its ids.
                mutableStateOf(excessModelsList.take(3).map { it.id }.toSet())
            }
            // The dismiss callback is empty, so the sheet stays until the view model turns the
            // flag off or empties the list.
            AppBottomSheet(
                true,
                {},
                stringResource(R.string.trim_models_title),
                null,
                false,
                false
            ) {
                TrimModelsContent(
                    colors,
                    viewModel,
                    selectedForRemoval,
                    coroutineScope,
                    context,
                    onNavigateToUpgrade,
                    excessModelsList,
                    transientMessage
                )
            }
        }

        // The sheet is visible only with the flag set and a plugin active; its title falls back to
        // the literal "Plugin" when there is no name.
        val activePlugin = headerState.activePlugin
        val pluginName = activePlugin?.let { pluginName(it) }
        AppBottomSheet(
            pluginSheetVisible.value && activePlugin != null,
            { pluginSheetVisible.value = false },
            pluginName ?: "Plugin",
            null,
            false,
            false
        ) {
            PluginSheetRenderer(activePlugin, colors, onManagePlugins, viewModel, pluginSheetVisible)(this, currentComposer, 0)
        }

        OnboardingOverlay(
            showOnboarding,
            {
                // Both dismissal paths set onboardingDismissed before telling the view model, so
                // showOnboarding turns false on the next recomposition without waiting for the
                // flow.
                onboardingDismissed.value = true
                viewModel.completeOnboarding()
            },
            { modelId -> viewModel.downloadModel(modelId) },
            { accountViewModel.signInWithGoogle(context) },
            {
                onboardingDismissed.value = true
                viewModel.completeOnboarding()
                // The skip-sign-in message is offered only to users who are not signed in.
                if (!isSignedIn) {
                    // The message comes back from the view model and goes through the same toast
                    // path as every other message.
                    viewModel.onOnboardingSkippedSignIn(context).let { message ->
                        setTextAndNotify(coroutineScope, transientMessage, message)
                    }
                }
            },
            hasActiveDownload,
            downloadProgress,
            hasVerifiedModels,
            verifiedModelName,
            isSignedIn,
            accountUi.currentUser?.email,
            accountUi.isPerformingAuth
        )

        // Drawn last, so the messages also show over the onboarding (its Google sign-in's failure).
        StatusToast(
            transientMessage.value != null,
            transientMessage.value,
            Modifier.align(Alignment.BottomCenter).padding(bottom = 132.dp)
        )
    }
}

/**
 * Replaces any current message at once and starts a 3 s timer that clears the text only if it is
 * still the same. Example: A at 0 s and B at 1 s; A's timer at 3 s sees B and leaves it, and B
 * clears at 4 s. The check compares values, so the same text posted again at 2 s is cleared by the
 * first timer at 3 s. The timer runs in the given scope and ends with it.
 */
internal fun setTextAndNotify(coroutineScope: CoroutineScope, selectedText: MutableState<String?>, newValue: String) {
    selectedText.value = newValue
    coroutineScope.launch {
        delay(3000)
        if (selectedText.value == newValue) selectedText.value = null
    }
}

/**
 * Amène le dernier élément dans la zone visible, puis ajuste jusqu'à deux
 * fois pour que son bas colle au bas de la liste.
 */
private suspend fun scrollToLatest(listState: LazyListState) {
    val totalItems = listState.layoutInfo.totalItemsCount
    // A list with no items has nothing to scroll to.
    if (totalItems == 0) return
    val lastIndex = totalItems - 1
    // Jumps without animation only when the last item is off screen; scrollToItem places it at the
    // top of the viewport, and the loop below corrects from there.
    if (listState.layoutInfo.visibleItemsInfo.none { it.index == lastIndex }) {
        listState.scrollToItem(lastIndex)
    }
    var attempts = 0
    // Layout is read again after each animation, so a last item that grew during the scroll, such
    // as streamed text, gets a second pass; at most two passes run.
    while (attempts < 2) {
        attempts++
        val lastItem = listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == lastIndex } ?: return
        // Bottom edge of the usable viewport, without the bottom content padding.
        val viewportBottom = listState.layoutInfo.viewportEndOffset - listState.layoutInfo.afterContentPadding
        // Positive when the item's bottom lies below that edge. Example: offset 1500, size 400,
        // viewport end 1800 and padding 0 give 100 px to scroll.
        val remaining = lastItem.offset + lastItem.size - viewportBottom
        // Within 2 px counts as aligned and skips a tiny animation; a negative value, meaning the
        // item's bottom is already above the edge, also stops.
        if (remaining <= 2) return
        // The duration is one third of the distance in ms, held between 120 and 260: 100 px gives
        // 33, raised to 120; 900 px gives 300, capped at 260.
        listState.animateScrollBy(
            remaining.toFloat(),
            tween((remaining / 3).coerceIn(120, 260), easing = FastOutSlowInEasing)
        )
    }
}
