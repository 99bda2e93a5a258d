/*
 * Builds the chat screen's visible parts from state the caller owns. Sheets and menus open and
 * close by flipping MutableState flags passed in, and actions go straight to ChatViewModel or to
 * launchers the caller registered. ChatMode threads through the top bar's tabs and the composer.
 * In the composer, Imagine changes what counts as sendable, which generation send starts, what
 * stop cancels and which label the model chip shows. Picker sheets share PickerRow and close
 * themselves after a choice. The trim list keeps its ticks in a MutableState set, and the
 * onboarding keeps its step in a saved counter.
 */
package app.chat.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.IconButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.DialogProperties
import app.ui.util2.rememberImageBitmap
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.DeviceHardwareUtils
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.weight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import app.theme.AppUiColors
import app.theme.appColors
import app.ui.components.AppBottomSheet
import app.ui.components.AppIconButton
import app.ui.components.SegmentedTabs
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.settings.AccountViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The chat screen's two modes: text chat, or image generation (Imagine, paid tiers). */
enum class ChatMode { Ask, Imagine }

/** The image shown full screen: the message it belongs to (if any), its path and its prompt. */
data class ImageViewerTarget(val messageId: String?, val imagePath: String, val prompt: String?)

/** The account line of the drawer and the greeting: a name and, when signed in, the e-mail. */
data class DrawerHeader(val title: String, val subtitle: String?)

/**
 * Reads the signed-in user from AccountViewModel's collected state, so the header follows sign-in
 * and sign-out on the next composition.
 */
@Composable
internal fun rememberDrawerHeader(): DrawerHeader {
    val account: AccountViewModel = hiltViewModel()
    val user = account.uiState.collectAsState().value.currentUser
    /**
     * The name is the display name when it is not blank, else the e-mail's text before '@' (the
     * whole e-mail if it has no '@'). With no user, the title is empty and the subtitle null.
     */
    val name = user?.displayName?.takeIf { it.isNotBlank() } ?: user?.email?.substringBefore('@')
    return DrawerHeader(name ?: "", user?.email)
}

/** Skipping sign-in in the onboarding: the reminder that it stays available in Settings. */
internal fun ChatViewModel.onOnboardingSkippedSignIn(context: Context): String =
    context.getString(R.string.onboarding_sign_in_later)

/**
 * The header row: the drawer button, the mode tabs taking all free width, the new-chat pencil when
 * allowed, and the private-chat toggle.
 */
@Composable
internal fun ChatTopBar(
    mode: ChatMode,
    onModeChange: (ChatMode) -> Unit,
    hasMessages: Boolean,
    onNewChat: () -> Unit,
    onOpenDrawer: () -> Unit,
    isPrivateChat: Boolean,
    onTogglePrivateChat: () -> Unit,
) {
    val colors = appColors()
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppIconButton(onClick = onOpenDrawer, contentDescription = stringResource(R.string.menu_open)) {
            Icon(painterResource(R.drawable.ic_lucide_menu), null, Modifier.size(20.dp), tint = colors.iconTint)
        }
        // Tabs are ChatMode.entries in declaration order, and the picked index maps straight back,
        // so tab 0 is Ask and tab 1 is Imagine; reordering the enum reorders the tabs.
        SegmentedTabs(
            ChatMode.entries.map { it.name },
            ChatMode.entries.indexOf(mode),
            { onModeChange(ChatMode.entries[it]) },
            Modifier.weight(1f),
        )
        // A new chat is offered only once the current one has messages.
        if (hasMessages) {
            AppIconButton(onClick = onNewChat, contentDescription = stringResource(R.string.menu_new_chat)) {
                Icon(painterResource(R.drawable.ic_lucide_pencil), null, Modifier.size(20.dp), tint = colors.iconTint)
            }
        }
        // A private chat is answered but not stored; the ghost shows while one is open.
        AppIconButton(onClick = onTogglePrivateChat, contentDescription = stringResource(R.string.chat_greeting_private_title)) {
            // Icon and tint both switch: a ghost in the accent colour while private, and a dashed
            // bubble in the normal tint otherwise.
            Icon(painterResource(if (isPrivateChat) R.drawable.ic_lucide_ghost else R.drawable.ic_lucide_message_circle_dashed), null,
                Modifier.size(20.dp), tint = if (isPrivateChat) colors.accent else colors.iconTint)
        }
    }
}

/** The composer: attachments, the prompt field, the model chip, dictation and send/stop. */
@Composable
internal fun ChatInputArea(
    hasModels: Boolean,
    modelChipLabel: String,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    viewModel: ChatViewModel,
    autoScrollEnabled: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    currentTier: SubscriptionTier,
    downloadedImagePresets: List<DiffusionModelPreset>,
    selectedImagePreset: DiffusionModelPreset,
    inputState: ChatInputUiState,
    headerState: ChatHeaderUiState,
    context: Context,
    documentPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    cameraImageUri: MutableState<Uri?>,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isOverlayVisible: MutableState<Boolean>,
    onManagePlugins: () -> Unit,
    chatMode: MutableState<ChatMode>,
    attachmentMenuVisible: MutableState<Boolean>,
    state: ChatConversationUiState,
    isGeneratingImage: Boolean,
    isModelLoading: Boolean,
    imageSettingsVisible: MutableState<Boolean>,
    isDictating: Boolean,
    dictationAudioLevel: Float,
    imageStudioProDialogVisible: MutableState<Boolean>,
    modelPickerVisible: MutableState<Boolean>,
    transientMessage: MutableState<String?>,
    pluginSheetVisible: MutableState<Boolean>,
) {
    val colors = appColors()
    // Read from the caller's chatMode on each composition, so switching the tab changes every
    // check below at once.
    val imagine = chatMode.value == ChatMode.Imagine
    // Text and image generation both count, so neither can be started from here while the other
    // runs.
    val busy = state.isGenerating || isGeneratingImage
    // Sending needs the composer enabled, nothing busy, some input and something to run on. Input
    // is non-blank text or, in Ask only, a pending image or document; Imagine needs a downloaded
    // preset and Ask needs a model. Example: Ask with an empty prompt, a pending image and a model
    // is sendable, but Imagine with the same input is not.
    val canSend = inputState.isEnabled && !busy && (inputState.currentInput.isNotBlank() ||
        (!imagine && (inputState.pendingImagePath != null || inputState.pendingDocument != null))) &&
        (if (imagine) downloadedImagePresets.isNotEmpty() else hasModels)
    // Hides the keyboard and turns auto-scroll back on first. Imagine passes the text to
    // generateImageChat and clears the field here; Ask calls sendMessage with no argument.
    val send = {
        keyboardController?.hide()
        autoScrollEnabled.value = true
        if (imagine) {
            viewModel.generateImageChat(inputState.currentInput)
            viewModel.onInputChanged("")
        } else viewModel.sendMessage()
    }
    // The attachment menu sits above the composer box and animates in and out with
    // attachmentMenuVisible.
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        // Every menu choice closes the menu before launching its picker.
        AnimatedVisibility(attachmentMenuVisible.value) {
            AttachmentMenuContent(
                colors.surfaceSolid,
                colors,
                {
                    attachmentMenuVisible.value = false
                    // Accepts PDFs, any text type and any application type.
                    documentPickerLauncher.launch(arrayOf("application/pdf", "text/*", "application/*"))
                },
                inputState.imageAttachmentEnabled,
                {
                    attachmentMenuVisible.value = false
                    imagePickerLauncher.launch("image/*")
                },
                {
                    attachmentMenuVisible.value = false
                    // A fresh timestamped file in the cache's camera_images folder, created if
                    // missing. The camera contract returns only a success flag, so the URI is kept
                    // in cameraImageUri for the result handler to find.
                    val file = File(File(context.cacheDir, "camera_images").apply { mkdirs() }, "capture_${System.currentTimeMillis()}.jpg")
                    // The authority must match the FileProvider declared for this package, or
                    // getUriForFile throws.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    cameraImageUri.value = uri
                    // Launched only after the URI is stored, so the result can find it.
                    cameraLauncher.launch(uri)
                },
            )
        }
        // In the composer, the chip shows the selected preset's name only in Imagine with presets
        // downloaded, and modelChipLabel otherwise. Stop cancels text generation while it runs,
        // and image generation otherwise.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(colors.surfaceSolid).padding(10.dp)) {
            // The first commit's composer: the dictation bar, or the attachments, the prompt and its buttons.
            AnimatedContent(targetState = isDictating, label = "composerDictation") { dictating ->
                ComposerContent(
                    dictationAudioLevel, ChatActionDispatcher(viewModel, 5), ChatActionDispatcher(viewModel, 4), ChatActionDispatcher(viewModel, 6),
                    inputState.pendingImagePath, inputState.pendingDocument,
                    ChatActionDispatcher(viewModel, 8), ChatActionDispatcher(viewModel, 2),
                    inputState.currentInput, viewModel::onInputChanged, imagine,
                    if (imagine) downloadedImagePresets.isNotEmpty() else hasModels,
                    stringResource(R.string.chat_composer_ask_anything), colors, inputState.isEnabled, busy, canSend,
                    { attachmentMenuVisible.value = !attachmentMenuVisible.value }, { modelPickerVisible.value = true },
                    isModelLoading, if (imagine && downloadedImagePresets.isNotEmpty()) selectedImagePreset.name else modelChipLabel,
                    send,
                    { if (state.isGenerating) viewModel.stopGeneration() else viewModel.stopImageGeneration() },
                    { audioPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO) },
                    { isOverlayVisible.value = true },
                    headerState.activePlugin, { pluginSheetVisible.value = true },
                    { imageSettingsVisible.value = true }, onManagePlugins,
                )(this, dictating)
            }
        }
    }
}

/** Three dots fading in turn while a reply has not started. */
@Composable
internal fun TypingIndicator() {
    val colors = appColors()
    val transition = rememberInfiniteTransition(label = "typing")
    Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        // Each dot's 500 ms fade is delayed by 150 ms per index (0, 150 and 300 ms). It swings
        // between 25% and full opacity and back, so the brightness ripples left to right.
        repeat(3) { index ->
            val alpha by transition.animateFloat(
                0.25f, 1f, infiniteRepeatable(tween(500, delayMillis = index * 150), RepeatMode.Reverse), label = "dot$index"
            )
            // Each dot is a 7 dp circle in the secondary text colour; only its alpha animates.
            Box(Modifier.size(7.dp).clip(CircleShape).background(colors.text2.copy(alpha = alpha)))
        }
    }
}

/** One choosable row of a picker sheet, ticked when [selected]. */
@Composable
private fun PickerRow(title: String, subtitle: String?, selected: Boolean, onClick: () -> Unit) {
    val colors = appColors()
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(if (selected) colors.surface2 else Color.Transparent)
            .clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes the free width, so the tick stays at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // A null or blank subtitle is left out, and a long one is cut at two lines.
            if (!subtitle.isNullOrBlank()) Text(subtitle, color = colors.text2, fontSize = 12.sp, maxLines = 2)
        }
        if (selected) Icon(painterResource(R.drawable.ic_lucide_check), null, Modifier.size(18.dp), tint = colors.accent)
    }
}

/** The chat-model picker: a choice closes the sheet; the footer opens the model settings. */
@Composable
internal fun ModelPickerSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    models: List<ModelInfo>,
    selectedModelPath: String?,
    onSelect: (ModelInfo) -> Unit,
    onManage: () -> Unit,
) {
    AppBottomSheet(visible, onDismiss, stringResource(R.string.chat_no_model_cta)) {
        // A model counts as selected when selectedModelPath equals either its local path or its
        // id. A blank name falls back to the id. Picking runs onSelect, then closes the sheet.
        models.forEach { model ->
            PickerRow(model.name.ifBlank { model.id }, model.description,
                model.localPath == selectedModelPath || model.id == selectedModelPath) { onSelect(model); onDismiss() }
        }
        // Dismisses first, then runs onManage, so the sheet is already closing when the model
        // settings open.
        TextButton(onClick = { onDismiss(); onManage() }) { Text(stringResource(R.string.model_limit_manage), color = appColors().accent) }
    }
}

/** The Imagine-mode picker over the downloaded image presets, with links to the studio and the image models. */
@Composable
internal fun ImagePresetPickerSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    presets: List<DiffusionModelPreset>,
    selectedId: String,
    onSelect: (DiffusionModelPreset) -> Unit,
    onOpenStudio: () -> Unit,
    onManage: () -> Unit,
) {
    AppBottomSheet(visible, onDismiss, stringResource(R.string.menu_image_studio)) {
        // With nothing downloaded, the sheet shows only this text and the two links.
        if (presets.isEmpty()) Text(stringResource(R.string.chat_no_image_model_desc), color = appColors().text2)
        // A preset is selected by id match; picking it runs onSelect, then closes the sheet.
        presets.forEach { preset ->
            PickerRow(preset.name, preset.description, preset.id == selectedId) { onSelect(preset); onDismiss() }
        }
        Row {
            // Neither link closes the sheet itself; that is left to the callbacks.
            TextButton(onClick = onOpenStudio) { Text(stringResource(R.string.menu_image_studio), color = appColors().accent) }
            TextButton(onClick = onManage) { Text(stringResource(R.string.model_limit_manage), color = appColors().accent) }
        }
    }
}

/**
 * After a downgrade: the local models beyond the plan's three. The ticked ones are kept (at most three,
 * at least one), the rest deleted; upgrading keeps them all.
 */
@Composable
internal fun ColumnScope.TrimModelsContent(
    colors: AppUiColors,
    viewModel: ChatViewModel,
    keptIds: MutableState<Set<String>>,
    coroutineScope: CoroutineScope,
    context: Context,
    onNavigateToUpgrade: (() -> Unit)?,
    excessModels: List<ModelInfo>,
    transientMessage: MutableState<String?>,
) {
    Text(stringResource(R.string.trim_models_desc), color = colors.text2, fontSize = 14.sp)
    // The count follows keptIds, so it updates as rows are ticked.
    Text(stringResource(R.string.chat_keep_count, keptIds.value.size), color = colors.text, modifier = Modifier.padding(vertical = 8.dp))
    excessModels.forEach { model ->
        val kept = model.id in keptIds.value
        // The whole row is the tap target, and ChatActionHandler2 gets the row's current kept
        // flag. The checkbox has no handler of its own and only shows kept.
        Row(Modifier.fillMaxWidth().clickable(onClick = ChatActionHandler2(kept, model, context, keptIds, coroutineScope, transientMessage)),
            verticalAlignment = Alignment.CenterVertically) {
            Checkbox(kept, null)
            Text(model.name.ifBlank { model.id }, color = colors.text, modifier = Modifier.weight(1f))
        }
    }
    // The delete count is excess minus kept: five excess models with two ticked shows three.
    Text(stringResource(R.string.chat_will_delete_count, excessModels.size - keptIds.value.size), color = colors.text2, fontSize = 13.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The upgrade choice appears only when the caller gives a route for it.
        if (onNavigateToUpgrade != null) TextButton(onClick = onNavigateToUpgrade) { Text(stringResource(R.string.btn_upgrade_pro), color = colors.accent) }
        // Saving hands the kept set to ChatActionHandler, along with the view model, context and
        // message state.
        TextButton(onClick = ChatActionHandler(viewModel, context, keptIds, coroutineScope, transientMessage)) {
            Text(stringResource(R.string.trim_models_save), color = colors.accent)
        }
    }
}

/**
 * First run: welcome, then the model recommended for this device (or the verified one already
 * installed), then the optional Google sign-in. Finishing or skipping the last step closes it.
 */
@Composable
internal fun OnboardingOverlay(
    visible: Boolean,
    onFinish: () -> Unit,
    onDownloadModel: (ModelInfo) -> Unit,
    onSignIn: () -> Unit,
    onSkipSignIn: () -> Unit,
    isDownloading: Boolean,
    downloadProgress: Float,
    hasVerifiedModel: Boolean,
    verifiedModelName: String?,
    isSignedIn: Boolean,
    email: String?,
    isSigningIn: Boolean,
) {
    // The early return drops the remembered step and recommendation while hidden. Showing the
    // overlay again starts at step 0 with a freshly computed recommendation.
    if (!visible) return
    val colors = appColors()
    // rememberSaveable keeps the step across configuration changes while the overlay stays shown.
    val step = rememberSaveable { mutableStateOf(0) }
    // Computed once per showing, since it is remembered.
    val recommendation = remember { DeviceHardwareUtils.getRecommendedModelForDevice() }
    Column(
        Modifier.fillMaxSize().background(colors.background).clickable(enabled = false) {}.statusBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The steps are the first commit's OnboardingContent; finishing unsigned is skipping the sign-in.
        AnimatedContent(step.value, label = "onboardingStep") { shown ->
            OnboardingContent(
                shown, recommendation, isDownloading, downloadProgress, verifiedModelName, hasVerifiedModel,
                recommendation.tierRamLabel, colors, isSignedIn, isSigningIn,
                onSkipSignIn, { onDownloadModel(it.modelInfo) }, onSignIn, if (isSignedIn) onFinish else onSkipSignIn,
                step, email,
            )
        }
    }
}
