/*
 * Builds the Models screen's add-model card and the contents of its bottom sheets: adding a model,
 * a chat model's details, an image preset's details, per-model settings, the model-count limit,
 * and trimming after a downgrade. Opening and closing is done by writing the MutableState holders
 * passed in, such as showAddModel, settingsModel or trimSelection, which these functions both read
 * and set. Plan limits, GGUF metadata and the settings editing copy come from the view model's
 * uiState and currentTier flows, collected with collectAsState so each sheet redraws when they
 * change. Sheets that need data first start the load in a LaunchedEffect keyed on the model id,
 * and show fallbacks or nothing until it arrives.
 */
package app.ui.models

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import android.net.Uri

/**
 * One tab of the Models screen (0 all, 1 local, 2 cloud, 3 images), called inside the screen's
 * AnimatedContent: its list is [AnimatedModelListContent].
 */
@Composable
fun AnimatedContentScope.ModelsCategoryContent(
    category: Int,
    allListState: LazyListState,
    localListState: LazyListState,
    cloudListState: LazyListState,
    imagesListState: LazyListState,
    colors: AppUiColors,
    allModels: List<ModelInfo>,
    downloadedDiffusion: List<ImageModelItemState>,
    screenState: State<ModelManagerScreenState>,
    viewModel: ModelManagerViewModel,
    onNavigateToChat: (String) -> Unit,
    onToast: (String) -> Unit,
    onOpenImageGeneration: () -> Unit,
    downloadableModels: List<ModelInfo>,
    availableDiffusion: List<ImageModelItemState>,
    localModels: List<ModelInfo>,
    cloudModels: List<ModelInfo>,
    showAddModel: MutableState<Boolean>,
    settingsModel: MutableState<ModelInfo?>,
    infoModel: MutableState<ModelInfo?>,
    modelToDelete: MutableState<ModelInfo?>,
    diffusionInfo: MutableState<ImageModelItemState?>,
    diffusionToDelete: MutableState<ImageModelItemState?>,
) {
    // Every list, list state and state holder is passed on in the same order as it was received;
    // the result is then invoked with this AnimatedContentScope and the category, so the tab is
    // drawn inside the screen's animation scope.
    AnimatedModelListContent(
        allListState, localListState, cloudListState, imagesListState, colors, allModels, downloadedDiffusion, screenState,
        viewModel, onNavigateToChat, onToast, onOpenImageGeneration, downloadableModels, availableDiffusion, localModels,
        cloudModels, showAddModel, settingsModel, infoModel, modelToDelete, diffusionInfo, diffusionToDelete,
    )(this, category)
}

/**
 * Tapping the card only sets showDialog to true and never clears it, so closing the add-model
 * sheet has to be done elsewhere, for example by the sheet's own buttons.
 */
@Composable
internal fun AddModelCard(appColors: AppUiColors, showDialog: MutableState<Boolean>) {
    val colors = appColors
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(colors.card)
            .clickable { showDialog.value = true }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(stringResource(R.string.models_add_model_title), color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.models_add_model_subtitle), color = colors.textSecondary, fontSize = 13.sp)
    }
}

/** A tappable card with a title and a description line, as in the add-model sheet. */
@Composable
private fun SheetActionCard(title: String, description: String, colors: AppUiColors, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(colors.chip)
            .clickable(onClick = onClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(title, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(description, color = colors.textMuted, fontSize = 13.sp)
    }
}

/** A full-width pill button. */
@Composable
private fun SheetButton(text: String, background: androidx.compose.ui.graphics.Color, foreground: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first in the chain, so a weight from a Row is applied before the
    // fixed 48 dp height; the 999 dp corner radius is scaled down to fit, which gives fully round
    // ends.
    Box(
        modifier = modifier.height(48.dp).clip(RoundedCornerShape(999.dp)).background(background).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = foreground, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Add-model sheet: importing a file and browsing Hugging Face are Pro features, so on the free tier
 * either card switches the sheet to the Pro explanation (upgrade or not now) instead.
 */
@Composable
fun AddModelSheetContent(
    filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    onUpgrade: () -> Unit,
    onOpenHuggingFace: () -> Unit,
    colors: AppUiColors,
    showProCustomModels: MutableState<Boolean>,
    showAddModel: MutableState<Boolean>,
    screenState: State<ModelManagerScreenState>,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // While this flag is set, the sheet shows the Pro explanation in place of the two action
        // cards, and it stays inside the same sheet.
        if (showProCustomModels.value) {
            Text(stringResource(R.string.pro_custom_models_desc), color = colors.textSecondary, fontSize = 14.5.sp, lineHeight = 20.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Upgrade clears both flags before calling onUpgrade, so the add-model sheet has
                // already closed when the upgrade flow starts.
                SheetButton(stringResource(R.string.model_limit_upgrade), colors.accent, colors.onAccent, Modifier.weight(1f)) {
                    showAddModel.value = false
                    showProCustomModels.value = false
                    onUpgrade()
                }
                // Not now clears only the Pro flag, which brings back the two cards and leaves the
                // sheet open.
                SheetButton(stringResource(R.string.btn_not_now), colors.chipBackground, colors.textPrimary, Modifier.weight(1f)) {
                    showProCustomModels.value = false
                }
            }
        } else {
            // The tier is read while composing, so both click handlers use the value from the last
            // recomposition.
            val isFree = screenState.value.isFreeTier
            SheetActionCard(stringResource(R.string.models_import_from_storage), stringResource(R.string.models_import_file_desc), colors) {
                if (isFree) {
                    showProCustomModels.value = true
                } else {
                    showAddModel.value = false
                    filePicker.launch(arrayOf("*/*"))
                }
            }
            SheetActionCard(stringResource(R.string.models_download_from_hf), stringResource(R.string.models_download_hf_desc), colors) {
                if (isFree) {
                    showProCustomModels.value = true
                } else {
                    showAddModel.value = false
                    onOpenHuggingFace()
                }
            }
        }
    }
}

/** Details of a chat model; the GGUF metadata is read once the sheet opens. */
@Composable
fun ModelInfoSheetContent(viewModel: ModelManagerViewModel, infoModel: MutableState<ModelInfo?>) {
    val model = infoModel.value ?: return
    // Keyed on model.id, so opening a different model loads its metadata again, while a
    // recomposition for the same model does not.
    LaunchedEffect(model.id) { viewModel.loadMetadataForModel(model) }
    val uiState = viewModel.uiState.collectAsState()
    val metadata = uiState.value.modelMetadata[model.id]
    // listOfNotNull drops every pair that resolves to null, so rows without data are left out.
    // Until metadata exists, Parameters falls back to paramCountLabel and Quantization to a value
    // extracted from the names, while Context and Memory are missing until the load fills them in.
    val rows = listOfNotNull(
        "Name" to model.name,
        model.author.takeIf { it.isNotBlank() }?.let { "Author" to it },
        "Size" to formatFileSize(model.fileSizeBytes),
        (metadata?.parameterCount ?: model.paramCountLabel)?.let { "Parameters" to it },
        (metadata?.quantization ?: extractQuantization(model.name, model.ggufFileName))?.let { "Quantization" to it },
        metadata?.contextSize?.let { "Context" to it },
        metadata?.estimatedMemory?.let { "Memory" to it },
        model.ggufFileName.takeIf { it.isNotBlank() }?.let { "File" to it },
        model.huggingFaceRepoId?.let { "Repository" to it },
    )
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        // The last flag is true only for the final row, so drawSpecRow can draw that row
        // differently.
        rows.forEachIndexed { index, (label, value) -> drawSpecRow(label, value, index == rows.lastIndex) }
    }
}

/** Details of an image-generation preset. */
@Composable
fun DiffusionInfoSheetContent(diffusionInfo: MutableState<ImageModelItemState?>, colors: AppUiColors) {
    // When no preset is held, nothing is drawn and the sheet stays empty.
    val preset = diffusionInfo.value?.preset ?: return
    val rows = listOf(
        "Name" to preset.name,
        "Category" to preset.category,
        "Size" to preset.sizeFormatted,
        "Runs on" to if (preset.runOnCpu) "CPU" else "NPU",
        "Steps" to preset.defaultSteps.toString(),
        "CFG" to preset.defaultCfg.toString(),
    )
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        if (preset.description.isNotBlank()) {
            Text(preset.description, color = colors.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        }
        rows.forEachIndexed { index, (label, value) -> drawSpecRow(label, value, index == rows.lastIndex) }
    }
}

/**
 * Per-model settings: loaded into the view model's editing copy when the sheet opens; every field
 * edits that copy, Save stores it and closes the sheet, Reset drops the stored overrides.
 */
@Composable
fun ModelSettingsSheetContent(viewModel: ModelManagerViewModel, settingsModel: MutableState<ModelInfo?>, colors: AppUiColors) {
    val model = settingsModel.value ?: return
    // Keyed on model.id, this fills the view model's editing copy for this model once per opened
    // model.
    LaunchedEffect(model.id) { viewModel.editModelSettings(model.id) }
    val uiState = viewModel.uiState.collectAsState()
    val tier = viewModel.currentTier.collectAsState()
    // Nothing is drawn until the editing copy belongs to this model, so a copy still left from a
    // model opened earlier is never shown or edited here.
    val settings = uiState.value.editingSettings?.takeIf { uiState.value.editingModelId == model.id } ?: return
    // Each field builds a copy of the current settings with one field changed and hands it to
    // updateEditingSettings; the next recomposition reads the result back through uiState.
    val edit = viewModel::updateEditingSettings
    val shape = RoundedCornerShape(14.dp)
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        sectionTitle(stringResource(R.string.model_settings_header_generation))
        drawSection(stringResource(R.string.model_settings_context_size), shape) {
            // Text that does not parse clears the override to null. Otherwise the value is clamped
            // to between 256 and the plan's maxContextTokens: with a limit of 8192, "100000"
            // becomes 8192 and "100" becomes 256. The placeholder shows that limit.
            drawTextAction(settings.contextSizeOverride?.toString() ?: "", { text ->
                // The context can't exceed what the plan allows.
                edit(settings.copy(contextSizeOverride = text.toIntOrNull()?.coerceIn(256, tier.value.maxContextTokens)))
            }, tier.value.maxContextTokens.toString())
        }
        drawSection(stringResource(R.string.model_settings_temperature), shape) {
            // The other numeric fields follow the same pattern, each with its own clamp:
            // temperature 0 to 2, so "3" becomes 2.0; Top-p 0 to 1; Top-k 1 to 100, so "0" becomes
            // 1; repeat penalty 1 to 2; max generation tokens 64 to 8192. Text that does not parse
            // clears the field to null, and each placeholder shows the value used when no override
            // is set.
            drawTextAction(settings.temperature?.toString() ?: "", { edit(settings.copy(temperature = it.toFloatOrNull()?.coerceIn(0f, 2f))) }, "0.7")
        }
        drawSection("Top-p", shape) {
            drawTextAction(settings.topP?.toString() ?: "", { edit(settings.copy(topP = it.toFloatOrNull()?.coerceIn(0f, 1f))) }, "0.9")
        }
        drawSection("Top-k", shape) {
            drawTextAction(settings.topK?.toString() ?: "", { edit(settings.copy(topK = it.toIntOrNull()?.coerceIn(1, 100))) }, "40")
        }
        drawSection(stringResource(R.string.model_settings_repeat_penalty), shape) {
            drawTextAction(settings.repeatPenalty?.toString() ?: "", { edit(settings.copy(repeatPenalty = it.toFloatOrNull()?.coerceIn(1f, 2f))) }, "1.1")
        }
        drawSection("Max generation tokens", shape) {
            drawTextAction(settings.maxGenerationTokens?.toString() ?: "", { edit(settings.copy(maxGenerationTokens = it.toIntOrNull()?.coerceIn(64, 8192))) }, "2048")
        }
        sectionTitle(stringResource(R.string.model_settings_prompt_template))
        // The fields below are built by ModelSettingsFields from a selector number, the current
        // editing copy and the view model, and the result is invoked straight away.
        drawSection(stringResource(R.string.model_settings_prompt_template), shape) {
            // The template picker takes the text fields' width.
            Box(Modifier.width(180.dp)) { ModelSettingsFields(0, settings, viewModel)() }
        }
        drawSection(stringResource(R.string.model_settings_system_prompt), shape) {
            ModelSettingsFields(1, settings, viewModel)()
        }
        drawSection(stringResource(R.string.model_settings_bos_token), shape) {
            ModelSettingsFields(2, settings, viewModel)()
        }
        drawSection(stringResource(R.string.model_settings_eos_token), shape) {
            ModelSettingsFields(3, settings, viewModel)()
        }
        drawSection(stringResource(R.string.model_settings_stop_words), shape) {
            ModelSettingsFields(4, settings, viewModel)()
        }
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SheetButton(stringResource(R.string.btn_reset), colors.chipBackground, colors.textPrimary, Modifier.weight(1f)) {
                // Reset acts on the stored settings for model.id and does not close the sheet.
                viewModel.resetModelSettings(model.id)
            }
            // The Save action is the ModelDialogActions object with selector 2, passed as the
            // button's click handler; the settings holder is cast to MutableState<Any?> to match
            // its parameter type.
            SheetButton(stringResource(R.string.btn_save), colors.accent, colors.onAccent, Modifier.weight(1f),
                ModelDialogActions(viewModel, settingsModel as MutableState<Any?>, 2))
        }
    }
}

/** Shown when a download would pass the plan's model count: upgrade, or close and manage the models. */
@Composable
fun ModelLimitSheetContent(colors: AppUiColors, viewModel: ModelManagerViewModel, onUpgrade: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(stringResource(R.string.model_limit_desc), color = colors.textSecondary, fontSize = 14.5.sp, lineHeight = 20.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SheetButton(stringResource(R.string.model_limit_upgrade), colors.accent, colors.onAccent, Modifier.weight(1f)) {
                // Both buttons hide the limit dialog first; only Upgrade then calls onUpgrade.
                viewModel.hideDownloadLimitDialog()
                onUpgrade()
            }
            SheetButton(stringResource(R.string.model_limit_manage), colors.chipBackground, colors.textPrimary, Modifier.weight(1f)) {
                viewModel.hideDownloadLimitDialog()
            }
        }
    }
}

/**
 * After a downgrade: pick at most the plan's number of local models to keep; the others are
 * deleted. Upgrading instead keeps them all.
 */
@Composable
fun TrimModelsSheetContent(
    colors: AppUiColors,
    viewModel: ModelManagerViewModel,
    trimSelection: MutableState<Set<String>>,
    onToast: (String) -> Unit,
    onUpgrade: () -> Unit,
    localModels: List<ModelInfo>,
) {
    // The plan's limit is collected here, so a plan change while the sheet is open updates the
    // allowed number of selections.
    val maxModels = viewModel.currentTier.collectAsState().value.maxActiveModels
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(stringResource(R.string.trim_models_desc), color = colors.textSecondary, fontSize = 14.5.sp, lineHeight = 20.sp)
        localModels.forEach { model ->
            val checked = model.id in trimSelection.value
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colors.card).clickable {
                    // Tapping a checked row always unchecks it. An unchecked row is added only
                    // while fewer than maxModels are selected, so the selection can never grow
                    // past the limit. For example, with a limit of 2 and {a, b} selected, tapping
                    // c changes nothing and tapping a leaves {b}.
                    trimSelection.value = when {
                        checked -> trimSelection.value - model.id
                        trimSelection.value.size < maxModels -> trimSelection.value + model.id
                        else -> trimSelection.value
                    }
                }.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null, so the checkbox only shows the state and the row's
                // clickable handles the toggle.
                Checkbox(checked = checked, onCheckedChange = null)
                Text(model.name, color = colors.textPrimary, fontSize = 14.5.sp, modifier = Modifier.weight(1f).padding(start = 8.dp))
                Text(formatFileSize(model.fileSizeBytes), color = colors.textMuted, fontSize = 12.sp)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Upgrade neither closes the sheet nor changes the selection; it only calls onUpgrade.
            SheetButton(stringResource(R.string.btn_upgrade_pro), colors.chipBackground, colors.textPrimary, Modifier.weight(1f), onUpgrade)
            SheetButton(stringResource(R.string.trim_models_save), colors.accent, colors.onAccent, Modifier.weight(1f)) {
                // The count is taken from the listed local models before trimming: with 5 local
                // models and 2 selected, the toast reads "Removed 3 model(s)".
                val removed = localModels.count { it.id !in trimSelection.value }
                viewModel.trimExcessModels(trimSelection.value)
                onToast("Removed $removed model(s)")
            }
        }
    }
}
