/*
 * Builds the model-manager screen and the card widgets it uses. ModelsScreen collects the view
 * model's screen state and splits installed and catalog entries into local, cloud, downloadable
 * and image lists. It hands those lists, together with its tab, scroll and overlay state, to
 * ModelsCategoryContent inside a cross-fading tab area. Sheets and dialogs are stacked over that
 * area in the same Box, and each one shows while its state holder is non-null or true, so any code
 * given a holder can open or close that overlay by writing to it. ModelCard and DiffusionModelCard
 * turn download state into one action button plus progress or error text. The small draw helpers
 * and the quantization and size formatters supply the badges, rows, fields and labels.
 */
package app.ui.models

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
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
import app.ui.components.AppBottomSheet
import app.ui.components.AppIconButton
import app.ui.components.ConfirmDialog
import app.ui.components.FeatureTipOverlay
import app.ui.components.IconButtonShape
import app.ui.components.ScreenBackdrop
import app.ui.components.SegmentedTabs
import app.ui.components.pressScale
import app.animation.FeatureIntroItem
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.domain.model.CompatibilityLevel
import com.veldafen.ai.domain.model.DeviceCompatibility
import com.veldafen.ai.domain.model.DeviceHardwareUtils
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import java.util.Locale

// Matches quantization tags such as Q4_K_M, IQ3_XS, F16 or BF16 inside model or file names.
val QUANTIZATION_PATTERN =
    Regex("""(?i)(?:^|[._-])((?:IQ|Q)\d(?:_[A-Z0-9]+)*|F16|F32|BF16)(?=[._-]|$)""")

/**
 * Draws a pill-shaped label. Compose clamps the 999.dp corner radius to half the row height, so
 * both ends come out fully round at whatever height the text gives.
 */
@Composable
fun drawBadge(
    text: String,
    iconRes: Int?,
    background: Color,
    foreground: Color
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so it is decorative and the text alone carries the
        // badge's meaning for accessibility.
        if (iconRes != null) {
            Icon(
                painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = foreground
            )
        }
        Text(
            text = text,
            color = foreground,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Draws a circular 34 dp icon button. The same interaction source feeds pressScale and clickable,
 * so the button shrinks to 88% while pressed. Indication is null, which turns off the ripple and
 * leaves the scale as the only press feedback. The default tint is read from the theme when the
 * caller composes.
 */
@Composable
fun drawIconButton(
    icon: Int,
    description: String,
    onClick: () -> Unit,
    tint: Color = appColors().icon
) {
    // Remembered so a press in progress is still tracked across recompositions; a fresh source on
    // each pass would lose it.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(34.dp)
            .pressScale(0.88f, interactionSource)
            .clip(CircleShape)
            .background(appColors().chip)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painterResource(icon),
            contentDescription = description,
            modifier = Modifier.size(16.dp),
            tint = tint
        )
    }
}

@Composable
fun ModelsScreen(
    onBack: () -> Unit,
    onNavigateToChat: (String) -> Unit,
    onOpenHuggingFace: () -> Unit,
    onToast: (String) -> Unit,
    onUpgrade: () -> Unit,
    onOpenImageGeneration: () -> Unit,
    initialTab: Int,
    viewModel: ModelManagerViewModel,
    modifier: Modifier = Modifier
) {
    val colors = appColors()
    // collectAsState returns the State object rather than its value, so screenState can be passed
    // down and read lazily by children. Each read of screenState.value in this function subscribes
    // it to new emissions.
    val screenState = viewModel.screenState.collectAsState()
    // A label's position in this list is the index stored in selectedTab and passed to the
    // category content as category.
    val tabs = listOf(
        stringResource(R.string.models_tab_all),
        stringResource(R.string.models_tab_local),
        stringResource(R.string.models_tab_cloud),
        stringResource(R.string.models_tab_images)
    )
    // Keyed on initialTab, so a caller that recomposes with a different initialTab resets the
    // selection to that tab. Otherwise the user's tab choice survives recomposition.
    val selectedTab = remember(initialTab) { mutableIntStateOf(initialTab) }
    // Each of these holders drives one overlay declared at the bottom of this function. Several
    // are also handed to the category content, so a write from either place opens or closes the
    // matching sheet or dialog.
    val showAddModel = remember { mutableStateOf(false) }
    val showProCustomModels = remember { mutableStateOf(false) }
    val infoModel = remember { mutableStateOf<ModelInfo?>(null) }
    val settingsModel = remember { mutableStateOf<ModelInfo?>(null) }
    val modelToDelete = remember { mutableStateOf<ModelInfo?>(null) }
    // Image models are held as ImageModelItemState rather than ModelInfo, so they get their own
    // info and delete holders.
    val diffusionInfo = remember { mutableStateOf<ImageModelItemState?>(null) }
    val diffusionToDelete = remember { mutableStateOf<ImageModelItemState?>(null) }
    // The picker returns a null uri when cancelled; only a picked file goes to the view model.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.importLocalModel(it.toString()) }
    }
    // The scroll states live here, outside AnimatedContent, because a tab's content leaves
    // composition when another tab is shown. Keeping one state per tab restores each list's
    // position when the user returns to it.
    val allListState = rememberLazyListState()
    val localListState = rememberLazyListState()
    val cloudListState = rememberLazyListState()
    val imagesListState = rememberLazyListState()

    // Both lists come from the current state value. The keyed remember blocks below re-run only
    // when one of their input lists stops being equal to its last value.
    val installedModels = screenState.value.localModels
    val availableModels = screenState.value.downloadableModels

    // Keeps non-cloud installed models, deduplicated by file path, or by id when there is no path.
    // Two entries with the same localPath keep only the first, while two path-less entries with
    // ids a and b both stay.
    val localModels = remember(installedModels) {
        installedModels
            .filter { !it.isCloudModel }
            .distinctBy { it.localPath ?: it.id }
    }
    // Installed cloud models first, then catalog cloud models whose id is not installed yet.
    val cloudModels = remember(installedModels, availableModels) {
        val installedCloud = installedModels.filter { it.isCloudModel }
        val availableCloud = availableModels.filter { it.isCloudModel }
        // Ids are compared lower-cased, so a catalog entry with id Foo-Cloud is hidden when
        // foo-cloud is installed. The final distinctBy is case-sensitive: it drops only exact id
        // repeats and keeps the first, installed copy.
        val installedCloudIds = installedCloud.map { it.id.lowercase() }.toHashSet()
        val missingCloud = availableCloud.filter { it.id.lowercase() !in installedCloudIds }
        (installedCloud + missingCloud).distinctBy { it.id }
    }
    // Local entries come first, so when a local and a cloud model share an id, the local one is
    // kept.
    val allModels = remember(localModels, cloudModels) {
        (localModels + cloudModels).distinctBy { it.id }
    }
    val diffusionModels = screenState.value.imageModels
    // Each change of the image list is split once. Because the two filters test the same flag and
    // its negation, every image model lands in exactly one of the two lists.
    val downloadedDiffusion = remember(diffusionModels) { diffusionModels.filter { it.isDownloaded } }
    val availableDiffusion = remember(diffusionModels) { diffusionModels.filter { !it.isDownloaded } }
    // Local catalog entries that are not installed yet, matched by id, GGUF file name or repository.
    val downloadableModels = remember(installedModels, availableModels) {
        // Blank file names are left out, so an installed entry without a file name cannot match a
        // catalog entry by name.
        val installedFiles = installedModels
            .mapNotNull { it.ggufFileName.takeIf { name -> name.isNotBlank() }?.lowercase() }
            .toHashSet()
        val installedIds = installedModels.map { it.id.lowercase() }.toHashSet()
        val installedRepos = installedModels.mapNotNull { it.huggingFaceRepoId?.lowercase() }.toHashSet()
        availableModels.filter { model ->
            val repoId = model.huggingFaceRepoId
            // The checks run in order and the first hit decides, with every comparison
            // lower-cased. A catalog entry with a repository id is dropped once any installed
            // model shares that repository, even if its file differs. For example, catalog org/m
            // with file m.Q8_0.gguf is hidden when org/m is installed as m.Q4_K_M.gguf. An entry
            // with no repository and no id or file match is always kept.
            when {
                model.isCloudModel -> false
                model.id.lowercase() in installedIds -> false
                model.ggufFileName.isNotBlank() && model.ggufFileName.lowercase() in installedFiles -> false
                repoId != null -> repoId.lowercase() !in installedRepos
                else -> true
            }
        }
    }

    val context = LocalContext.current
    // Created on first composition and reused after that. showTip reads shouldShowTip only once,
    // so later changes to the stored flag are not picked up while this composition lives.
    val onboardingManager = remember { OnboardingManager(context) }
    val showTip = remember { mutableStateOf(onboardingManager.shouldShowTip("models")) }

    // Children of this Box are drawn in order, so the sheets, dialogs and tip overlay declared
    // after the Column sit on top of the list content.
    Box(modifier = modifier.fillMaxSize().background(colors.background)) {
        ScreenBackdrop(Modifier.fillMaxSize())
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIconButton(
                    onBack,
                    shape = IconButtonShape.Round,
                    contentDescription = stringResource(R.string.btn_back)
                ) {
                    Icon(
                        painterResource(R.drawable.ic_lucide_arrow_left),
                        contentDescription = null,
                        tint = colors.textPrimary
                    )
                }
                Text(
                    text = stringResource(R.string.models_title),
                    color = colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // SegmentedTabs reports the tapped index, which is written straight into selectedTab
            // and starts the cross-fade below.
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                SegmentedTabs(
                    tabs,
                    selectedTab.intValue,
                    { selectedTab.intValue = it },
                    Modifier.fillMaxWidth(),
                    true
                )
            }
            Spacer(Modifier.height(6.dp))
            // weight(1f) gives the tab area all the height left under the header and tabs. During
            // the fade the outgoing and incoming tabs are both composed, each with its own
            // category value, so the outgoing tab keeps showing its old list while it fades out.
            AnimatedContent(
                targetState = selectedTab.intValue,
                modifier = Modifier.fillMaxWidth().weight(1f),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "modelsCategoryTransition"
            ) { category ->
                ModelsCategoryContent(
                    category,
                    allListState,
                    localListState,
                    cloudListState,
                    imagesListState,
                    colors,
                    allModels,
                    downloadedDiffusion,
                    screenState,
                    viewModel,
                    onNavigateToChat,
                    onToast,
                    onOpenImageGeneration,
                    downloadableModels,
                    availableDiffusion,
                    localModels,
                    cloudModels,
                    showAddModel,
                    settingsModel,
                    infoModel,
                    modelToDelete,
                    diffusionInfo,
                    diffusionToDelete
                )
            }
        }

        // Dismissing clears both flags, so the next time the sheet opens it starts from the
        // non-pro view. The title follows showProCustomModels while the sheet is up.
        AppBottomSheet(
            showAddModel.value,
            {
                showAddModel.value = false
                showProCustomModels.value = false
            },
            if (showProCustomModels.value) stringResource(R.string.pro_custom_models_title) else "Add Model"
        ) {
            // The content receives both holders, so it can switch the sheet to the pro view or
            // close it by writing to them.
            AddModelSheetContent(
                filePicker,
                onUpgrade,
                onOpenHuggingFace,
                colors,
                showProCustomModels,
                showAddModel,
                screenState
            )
        }

        // Visible exactly while infoModel holds a model; closing sets it back to null, which also
        // hides the sheet.
        AppBottomSheet(
            infoModel.value != null,
            { infoModel.value = null },
            stringResource(R.string.model_info_title)
        ) {
            ModelInfoSheetContent(viewModel, infoModel)
        }

        // The fallback label covers the case with no model set, because the title is built on
        // every composition even while the sheet is hidden.
        val settingsName = settingsModel.value?.name ?: stringResource(R.string.models_model_label)
        AppBottomSheet(
            settingsModel.value != null,
            { settingsModel.value = null },
            stringResource(R.string.model_settings_title_format, settingsName)
        ) {
            ModelSettingsSheetContent(viewModel, settingsModel, colors)
        }

        val deleteName = modelToDelete.value?.name ?: stringResource(R.string.models_model_label)
        // Confirming deletes the held model and then clears the holder, which hides the dialog.
        // Dismissing only clears it, so nothing is deleted.
        ConfirmDialog(
            visible = modelToDelete.value != null,
            title = stringResource(R.string.model_delete_confirm_title),
            message = stringResource(R.string.model_delete_confirm_msg, deleteName),
            confirmText = stringResource(R.string.btn_delete),
            isDestructive = true,
            onConfirm = {
                modelToDelete.value?.let { viewModel.deleteModel(it) }
                modelToDelete.value = null
            },
            onDismiss = { modelToDelete.value = null }
        )

        val diffusionDeleteName = diffusionToDelete.value?.preset?.name ?: stringResource(R.string.models_model_label)
        // Follows the same flow for image models, except that the delete call receives the preset
        // rather than the item state.
        ConfirmDialog(
            visible = diffusionToDelete.value != null,
            title = stringResource(R.string.model_delete_confirm_title),
            message = stringResource(R.string.model_delete_confirm_msg, diffusionDeleteName),
            confirmText = stringResource(R.string.btn_delete),
            isDestructive = true,
            onConfirm = {
                diffusionToDelete.value?.let { viewModel.deleteImageModel(it.preset) }
                diffusionToDelete.value = null
            },
            onDismiss = { diffusionToDelete.value = null }
        )

        AppBottomSheet(
            diffusionInfo.value != null,
            { diffusionInfo.value = null },
            stringResource(R.string.model_info_title)
        ) {
            DiffusionInfoSheetContent(diffusionInfo, colors)
        }

        // The view model owns this sheet's visibility through showDownloadLimitDialog. Closing
        // asks the view model to hide it instead of changing local state.
        AppBottomSheet(
            screenState.value.showDownloadLimitDialog,
            { viewModel.hideDownloadLimitDialog() },
            stringResource(R.string.model_limit_title)
        ) {
            ModelLimitSheetContent(colors, viewModel, onUpgrade)
        }

        // The sheet's dismiss callback does nothing, so the user cannot close it. It goes away
        // only when the view model clears showTrimExcessModelsSheet.
        if (screenState.value.showTrimExcessModelsSheet) {
            // Pre-selects the first three local models to keep.
            val trimSelection = remember(localModels) {
                // With fewer than three local models, all of them are selected; for example, two
                // local models give a selection holding both ids. Because the remember is keyed on
                // localModels, a change to the local list re-seeds the selection. Leaving this
                // branch drops it, so the next time the sheet appears it starts from the first
                // three again.
                mutableStateOf(localModels.take(3).map { it.id }.toSet())
            }
            AppBottomSheet(true, {}, stringResource(R.string.trim_models_title)) {
                // Receives the seeded selection holder, so the user's edits to it persist across
                // recompositions while the sheet stays up.
                TrimModelsSheetContent(colors, viewModel, trimSelection, onToast, onUpgrade, localModels)
            }
        }

        // Visibility starts from the stored tip flag. The last argument is the dismiss action,
        // which records the dismissal and hides the overlay.
        FeatureTipOverlay(
            showTip.value,
            R.drawable.ic_lucide_cpu,
            stringResource(R.string.tip_models_title),
            stringResource(R.string.tip_models_desc),
            stringResource(R.string.tip_got_it),
            listOf(
                FeatureIntroItem(
                    R.drawable.ic_lucide_wifi_off,
                    stringResource(R.string.intro_models_f1_title),
                    stringResource(R.string.intro_models_f1_desc)
                ),
                FeatureIntroItem(
                    R.drawable.ic_lucide_zap,
                    stringResource(R.string.intro_models_f2_title),
                    stringResource(R.string.intro_models_f2_desc)
                )
            ),
            {
                // Reports the dismissal under the same models key that shouldShowTip was asked
                // about, then hides the overlay locally.
                onboardingManager.dismissTip("models")
                showTip.value = false
            }
        )
    }
}

/**
 * Centred message row shown in place of a list that has nothing to display.
 */
@Composable
fun emptyState() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "No models available in this section",
            color = appColors().textSecondary,
            fontSize = 14.5.sp
        )
    }
}

/**
 * Card for one image-generation model, with all display state taken from item and every action
 * routed through the callbacks. It has one action button whose label, colour and target depend on
 * download state, an info button, and a delete button that appears only for downloaded models.
 */
@Composable
fun DiffusionModelCard(
    item: ImageModelItemState,
    onUse: () -> Unit,
    onDownload: () -> Unit,
    onInfo: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = appColors()
    val preset = item.preset
    val progress = item.downloadProgress
    val isCompatible = item.isCompatible
    val isDownloaded = item.isDownloaded
    val error = item.error
    val isDownloading = item.isDownloading
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.card)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = preset.name,
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = preset.category + " \u00b7 Stable Diffusion",
                    color = colors.textSecondary,
                    fontSize = 13.sp
                )
            }
            // The size chip is hidden when the preset has no positive size.
            if (preset.sizeBytes > 0L) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.chip)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = preset.sizeFormatted,
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            drawBadge("image", null, Color(0x2EFF375F), Color(0xFFFF375F))
            // The backend badge follows runOnCpu, which picks one of two label and colour pairs.
            drawBadge(
                if (preset.runOnCpu) "Universal CPU" else "Snapdragon NPU",
                null,
                if (preset.runOnCpu) Color(0x2E0A84FF) else Color(0x2E30D158),
                if (preset.runOnCpu) Color(0xFF0A84FF) else Color(0xFF30D158)
            )
            drawBadge(preset.category.lowercase(), null, Color(0x2EBF94FF), Color(0xFFBF94FF))
        }
        // The warning needs both an incompatible item and a non-null reason. An incompatible item
        // without a reason shows no banner but still gets the muted button below.
        if (!isCompatible && item.incompatibilityReason != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.error.copy(alpha = 0.1f))
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(R.drawable.ic_lucide_info),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = colors.error
                )
                Text(
                    text = item.incompatibilityReason,
                    color = colors.error,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A downloaded model is never treated as incompatible, so it keeps its Use label even
            // when isCompatible is false.
            val incompatible = !isCompatible && !isDownloaded
            // Download progress takes priority over every other label, and the percent truncates:
            // progress 0.456 shows 45%. Otherwise the first matching case picks the text, so an
            // error shows Retry even when the model is also downloaded.
            val label = if (isDownloading) {
                "${(100 * progress).toInt()}%"
            } else {
                stringResource(
                    when {
                        error != null -> R.string.btn_retry
                        isDownloaded -> R.string.models_action_use
                        incompatible -> R.string.models_incompatible_btn
                        else -> R.string.models_action_download
                    }
                )
            }
            val interactionSource = remember { MutableInteractionSource() }
            // Colour priority follows the same order as the label: downloading, then error, then
            // incompatible.
            val buttonColor = when {
                isDownloading -> colors.accent.copy(alpha = 0.7f)
                error != null -> colors.error
                incompatible -> colors.chip
                else -> colors.accent
            }
            // Press scaling is left off while downloading or incompatible, and clicks are disabled
            // only while downloading. An enabled tap on a downloaded item calls onUse, and one on
            // an item that is neither downloaded nor incompatible calls onDownload. Tapping an
            // incompatible item that is not downloaded does nothing.
            Box(
                modifier = (if (!isDownloading && !incompatible) Modifier.pressScale(0.95f, interactionSource) else Modifier)
                    .clip(RoundedCornerShape(999.dp))
                    .background(buttonColor)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = !isDownloading,
                        role = Role.Button,
                        onClick = {
                            if (item.isDownloaded) {
                                onUse()
                            } else if (!incompatible) {
                                onDownload()
                            }
                        }
                    )
                    .padding(horizontal = 16.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label,
                    color = when {
                        error != null -> Color.White
                        incompatible -> colors.textSecondary
                        else -> colors.onAccent
                    },
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            drawIconButton(R.drawable.ic_lucide_info, stringResource(R.string.model_info_title), onInfo)
            if (isDownloaded) {
                drawIconButton(
                    R.drawable.ic_lucide_trash_2,
                    stringResource(R.string.models_desc_delete_model),
                    onDelete,
                    colors.error
                )
            }
        }
        // The progress row and bar replace the error text while a download runs; the error text
        // appears only when no download is running.
        if (isDownloading) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The status text switches to the extracting message while item.isExtracting
                    // is set, and the percent beside it keeps using the same progress value.
                    Text(
                        text = if (item.isExtracting) "Extracting & finalizing\u2026" else "Downloading\u2026",
                        color = colors.textSecondary,
                        fontSize = 12.sp
                    )
                    Text(
                        text = "${(progress * 100).toInt()}%",
                        color = colors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Progress is passed as a lambda, so the indicator reads the current value when it
                // draws.
                LinearProgressIndicator(
                    progress = { item.downloadProgress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp)),
                    color = colors.accent,
                    trackColor = colors.chip
                )
            }
        } else if (error != null) {
            // A blank error message falls back to a fixed retry hint.
            Text(
                text = if (error.isBlank()) "Download failed. Tap Retry." else error,
                modifier = Modifier.padding(top = 2.dp),
                color = colors.error,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * One label and value row in a spec list. The value has weight with fill = false, so it shrinks to
 * its own width when short and wraps, right-aligned, only when label and value do not fit on one
 * line. The label keeps its natural width. A divider follows every row except the one marked
 * isLast.
 */
@Composable
fun drawSpecRow(
    label: String,
    value: String,
    isLast: Boolean
) {
    val colors = appColors()
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                modifier = Modifier.padding(end = 16.dp),
                color = colors.textSecondary,
                fontSize = 14.sp
            )
            Text(
                text = value,
                modifier = Modifier.weight(1f, fill = false),
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End
            )
        }
        if (!isLast) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colors.divider)
            )
        }
    }
}

/**
 * Card for one chat model, local or cloud. While downloadState is in progress, the button shows a
 * percent and cancels on tap; when it has failed, the button shows Retry. Otherwise the card
 * offers Use, Inactive or Download. isActive defaults to true, so a caller that omits it never
 * gets the inactive state.
 */
@Composable
fun ModelCard(
    model: ModelInfo,
    isDownloaded: Boolean,
    isActive: Boolean = true,
    downloadState: DownloadState?,
    onUse: () -> Unit,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onSettings: () -> Unit,
    onInfo: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = appColors()
    val isDownloading = downloadState is DownloadState.InProgress
    val isFailed = downloadState is DownloadState.Failed
    // Cloud models count as usable without a download.
    val canUse = isDownloaded || model.isCloudModel
    // Saved on the device but not currently loaded.
    val isInactive = isDownloaded && !model.isCloudModel && !isActive
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.card)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = model.name,
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The subtitle joins the parameter label and the quantization tag with a middle
                // dot, added only when both exist. 7B and Q4_K_M give 7B · Q4_K_M, only Q4_K_M
                // gives Q4_K_M, and with neither the subtitle line is left out entirely.
                val quantization = extractQuantization(model.name, model.ggufFileName)
                val subtitle = buildString {
                    val paramCountLabel = model.paramCountLabel
                    if (paramCountLabel != null && paramCountLabel.isNotBlank()) {
                        append(model.paramCountLabel)
                    }
                    if (quantization != null && quantization.isNotBlank()) {
                        if (isNotEmpty()) {
                            append(" \u00b7 ")
                        }
                        append(quantization)
                    }
                }
                if (subtitle.isNotBlank()) {
                    Text(
                        text = subtitle,
                        color = colors.textSecondary,
                        fontSize = 13.sp
                    )
                }
            }
            // The chip appears only for a positive size, so formatFileSize's placeholder for zero
            // or negative sizes never shows here.
            if (model.fileSizeBytes > 0L) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.chip)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = formatFileSize(model.fileSizeBytes),
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (model.isCloudModel) {
                drawBadge("Cloud", R.drawable.ic_lucide_cloud, Color(0x2E0A84FF), Color(0xFF0A84FF))
            } else {
                drawBadge("chat", null, Color(0x2EBF94FF), Color(0xFFBF94FF))
            }
            if (isDownloaded && !model.isCloudModel && !isActive) {
                drawBadge("Inactive (Saved)", null, colors.chip, colors.textSecondary)
            }
            if (model.supportsVision) {
                drawBadge("vision", null, Color(0x2E30D158), Color(0xFF30D158))
            }
            // The hearing badge is suppressed for cloud models even when supportsHear is set,
            // while the vision badge shows for both kinds.
            if (model.supportsHear && !model.isCloudModel) {
                drawBadge("hearing", null, Color(0x2EFF9F0A), Color(0xFFFF9F0A))
            }
            if (!model.isCloudModel) {
                // The evaluation is cached per model id and file size. Other changes to model
                // reuse the earlier result until one of those two keys changes.
                val compatibility: DeviceCompatibility = remember(model.id, model.fileSizeBytes) {
                    DeviceHardwareUtils.evaluateCompatibility(model)
                }
                // Each compatibility level maps to a fixed badge colour pair, and the when covers
                // all four levels.
                val (tagBackground, tagForeground) = when (compatibility.level) {
                    CompatibilityLevel.OPTIMAL -> Color(0x2E30D158) to Color(0xFF30D158)
                    CompatibilityLevel.GOOD -> Color(0x2E0A84FF) to Color(0xFF0A84FF)
                    CompatibilityLevel.DEMANDING -> Color(0x2EFF9F0A) to Color(0xFFFF9F0A)
                    CompatibilityLevel.INCOMPATIBLE -> Color(0x2EFF453A) to Color(0xFFFF453A)
                }
                drawBadge(compatibility.shortLabel, null, tagBackground, tagForeground)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The first match wins, in the order in progress, failed, inactive, usable, download.
            // The percent truncates, so progress 0.999 shows 99%. The explicit cast is needed
            // because isDownloading is a stored Boolean, which gives no smart cast.
            val label = when {
                isDownloading -> "${((downloadState as DownloadState.InProgress).progress * 100).toInt()}%"
                isFailed -> stringResource(R.string.btn_retry)
                isInactive -> stringResource(R.string.status_inactive)
                canUse -> stringResource(R.string.models_action_use)
                else -> stringResource(R.string.models_action_download)
            }
            val interactionSource = remember { MutableInteractionSource() }
            // Inactive uses the chip colour, paired below with the muted tertiary text colour.
            val buttonColor = if (isDownloading) {
                colors.accent.copy(alpha = 0.7f)
            } else if (isFailed) {
                colors.error
            } else if (isInactive) {
                colors.chip
            } else {
                colors.accent
            }
            // While a download runs a tap cancels it. Otherwise taps go to onUse whenever the model
            // is usable or inactive, whatever the label shows, and to onDownload in every other case.
            Box(
                modifier = (if (!isDownloading) Modifier.pressScale(0.95f, interactionSource) else Modifier)
                    .clip(RoundedCornerShape(999.dp))
                    .background(buttonColor)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClickLabel = if (isDownloading) stringResource(R.string.btn_cancel) else null,
                        role = Role.Button,
                        onClick = {
                            if (isDownloading) {
                                onCancel()
                            } else if (isInactive || canUse) {
                                onUse()
                            } else {
                                onDownload()
                            }
                        }
                    )
                    .padding(horizontal = 16.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                // The muted colour applies only to an inactive model that is neither downloading
                // nor failed; a failed state uses white text instead.
                Text(
                    text = label,
                    color = when {
                        isInactive && !isDownloading && !isFailed -> colors.textTertiary
                        isFailed -> Color.White
                        else -> colors.onAccent
                    },
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            drawIconButton(R.drawable.ic_lucide_settings, stringResource(R.string.models_desc_settings), onSettings)
            drawIconButton(R.drawable.ic_lucide_info, stringResource(R.string.model_info_title), onInfo)
            // Delete appears only for downloaded local models, so cloud models never get a delete
            // button.
            if (isDownloaded && !model.isCloudModel) {
                drawIconButton(
                    R.drawable.ic_lucide_trash_2,
                    stringResource(R.string.models_desc_delete_model),
                    onDelete,
                    colors.error
                )
            }
        }
        if (isDownloading) {
            // The cast holds because isDownloading came from the same is-check on downloadState.
            val progress = downloadState as DownloadState.InProgress
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Downloading & installing\u2026",
                        color = colors.textSecondary,
                        fontSize = 12.sp
                    )
                    Text(
                        text = "${(progress.progress * 100).toInt()}%",
                        color = colors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                LinearProgressIndicator(
                    progress = { progress.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp)),
                    color = colors.accent,
                    trackColor = colors.chip
                )
            }
        } else if (isFailed) {
            // Reached only when isFailed is true, which is why the cast holds. A blank message
            // falls back to the same retry hint the image card uses.
            val message = (downloadState as DownloadState.Failed).message
            Text(
                text = if (message.isBlank()) "Download failed. Tap Retry." else message,
                modifier = Modifier.padding(top = 2.dp),
                color = colors.error,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Small heading above a group. The caller's modifier is applied first, so this padding is added
 * inside whatever size or offset the caller set.
 */
@Composable
fun sectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(start = 4.dp, top = 8.dp, bottom = 2.dp),
        color = appColors().textSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Card row with a title on the left and caller-supplied content on the right. The title has weight
 * 1, so it gets the width left after the trailing content is measured and ellipsizes to one line,
 * while the trailing content keeps its own size.
 */
@Composable
fun drawSection(
    title: String,
    shape: RoundedCornerShape,
    trailingContent: @Composable () -> Unit
) {
    val colors = appColors()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        trailingContent()
    }
}

/**
 * Compact, right-aligned text field 180 dp wide. Single-line mode is fixed at 36 dp tall with no
 * vertical padding and centres its text. Multiline mode starts at 36 dp, grows up to six visible
 * lines and aligns to the top end. The text shown is always the value the caller passes in, so it
 * changes only when the caller stores what arrives through onValueChange.
 */
@Composable
fun drawTextAction(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    multiline: Boolean = false
) {
    val colors = appColors()
    val sizeModifier = if (multiline) {
        modifier.width(180.dp).heightIn(min = 36.dp)
    } else {
        modifier.width(180.dp).height(36.dp)
    }
    Box(
        modifier = sizeModifier
            .clip(RoundedCornerShape(10.dp))
            .background(colors.chip)
            .padding(horizontal = 12.dp, vertical = if (multiline) 8.dp else 0.dp),
        contentAlignment = if (multiline) Alignment.TopEnd else Alignment.CenterEnd
    ) {
        // Turning font padding off and using a centred, trimmed line height keeps a single line
        // vertically centred inside the 36 dp box.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = colors.textPrimary,
                fontSize = 14.sp,
                textAlign = TextAlign.End,
                lineHeight = 18.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both
                )
            ),
            singleLine = !multiline,
            maxLines = if (multiline) 6 else 1,
            cursorBrush = SolidColor(colors.accent),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = if (multiline) Alignment.TopEnd else Alignment.CenterEnd
                ) {
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = colors.textSecondary,
                            fontSize = 14.sp,
                            textAlign = TextAlign.End
                        )
                    }
                    // The inner field comes after the placeholder in the same Box, so the cursor
                    // and typed text draw on top of it.
                    innerTextField()
                }
            }
        )
    }
}

// Prefers the tag found in the file name, then falls back to the display name.
fun extractQuantization(name: String, fileName: String): String? {
    // find returns the leftmost match, so when a string holds several tags the first one wins. The
    // match includes the separator before the tag, which the trim removes; the lookahead leaves
    // the separator after it unmatched. Example: llama-8b.Q4_K_M.gguf matches .Q4_K_M and returns
    // Q4_K_M. The suffix groups are greedy, so model_Q4_K_M_v2 returns Q4_K_M_v2. A tag followed
    // by a space backs off to the last point followed by a separator, so Q8_0 model yields Q8.
    // Case is kept as found.
    val fromFile = QUANTIZATION_PATTERN.find(fileName)
    if (fromFile != null) {
        return fromFile.value.trim('.', '_', '-')
    }
    // The display name is searched only when the file name holds no tag, for example when the file
    // name is blank.
    val fromName = QUANTIZATION_PATTERN.find(name)
    if (fromName != null) {
        return fromName.value.trim('.', '_', '-')
    }
    return null
}

/**
 * Formats a byte count in binary units: megabytes are bytes divided by 1,048,576. From 1000 MB up,
 * the value is shown in gigabytes (megabytes divided by 1024) with one decimal; below that, it is
 * shown in whole megabytes. Examples: 524,288,000 bytes gives 500 MB, and 4,294,967,296 bytes is
 * 4096 MB, shown as 4.0 GB. Locale.US keeps the decimal point a dot.
 */
fun formatFileSize(bytes: Long): String {
    // Zero or negative sizes get a placeholder dash instead of a number.
    if (bytes <= 0L) {
        return "\u2014"
    }
    val megabytes = bytes / 1_048_576f
    // The switch happens at 1000 MB, not 1024, so 1000 MB prints as 1.0 GB because 1000/1024 is
    // 0.977 before rounding. Values from 999.5 MB up to just under 1000 MB stay on the megabyte
    // branch and round to 1000 MB.
    if (megabytes >= 1000f) {
        return String.format(Locale.US, "%.1f GB", megabytes / 1024f)
    }
    return String.format(Locale.US, "%.0f MB", megabytes)
}
