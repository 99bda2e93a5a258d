/*
 * Builds Compose UI pieces for the chat, model-manager, notebook, account, data-control,
 * device-settings and subscription screens. Each piece is an extension on a Compose scope
 * (AnimatedVisibilityScope, LazyItemScope or ColumnScope), so callers place it inside animated,
 * lazy-list or sheet content. Most hold no state of their own. They draw what is passed in and
 * report taps by writing to a caller-owned MutableState such as pendingDelete, selectedModel,
 * showSheet or showRecoveryKey, or by calling a view-model method or callback. Tappable pills
 * share one pattern: a remembered MutableInteractionSource goes to both pressScale and a clickable
 * that has no indication. Only NotebookQuizSettingsContent and PromoCarousel keep remembered
 * values of their own: the quiz options collected before one generateQuiz call, and a rotating
 * promo-phrase index.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.notebook.NotebooksViewModel
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel
import app.ui.components.SegmentedTabs as SegmentedSelector
import app.ui.components.SettingSliders
import app.ui.components.groupedItemShape
import app.ui.components.pressScale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.notebook.ui.NotebooksUiState
import app.notebook.ui.quizDifficulties
import app.settings.DeleteOptionItem
import app.settings.SettingsRow
import app.settings.SubscriptionUiState
import app.theme.AppUiColors as AppPalette
import app.appearance.SwitchRow as ToggleSettingRow

/**
 * Scroll-to-bottom button. animateScrollToItem is a suspend function and onClick is not, so the
 * scroll is launched in the caller's scope and stops if that scope is cancelled.
 */
@Composable
internal fun AnimatedVisibilityScope.ScrollDownButtonContent(
    targetIndex: MutableState<Int>,
    scope: CoroutineScope,
    listState: LazyListState,
) {
    // targetIndex.value is read inside the click lambda, so the index used is the one current at
    // tap time. A later change to targetIndex takes effect without this button recomposing.
    ScrollDownButton(onClick = { scope.launch { listState.animateScrollToItem(targetIndex.value) } })
}

/**
 * Draws suggested prompts for a plugin and draws nothing when plugin is null, so callers can pass
 * the current plugin without checking it. A tap sends the prompt text unchanged to onPromptClick.
 * An empty suggestedPrompts list still produces a full-width Column whose only height is its 6dp
 * bottom padding.
 */
@Composable
internal fun AnimatedVisibilityScope.PluginSuggestedPrompts(
    plugin: Plugin?,
    onPromptClick: (String) -> Unit,
    colors: AppPalette,
) {
    if (plugin != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp, bottom = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // At most three suggestions are shown.
            for (prompt in plugin.suggestedPrompts.take(3)) {
                // remember inside the loop gives each row position its own interaction source, so
                // pressing one prompt affects only that row's press state. The slots are matched
                // by loop position, not by prompt text.
                val interactionSource = remember { MutableInteractionSource() }
                // pressScale and clickable share interactionSource, so pressScale can see the
                // presses that clickable reports. indication = null means no ripple is drawn.
                // padding comes after clickable, so the padded area is also part of the tap
                // target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pressScale(0.98f, interactionSource)
                        .clickable(interactionSource = interactionSource, indication = null) { onPromptClick(prompt) }
                        .padding(horizontal = 4.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // contentDescription is null because the icon is decorative. Accessibility
                    // services read only the prompt text next to it.
                    Icon(
                        painter = painterResource(R.drawable.ic_prompt),
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        tint = colors.textTertiary,
                    )
                    // weight(1f) gives the text all the width left after the icon and spacing.
                    // With no maxLines set, a long prompt wraps onto more lines and is not cut
                    // off.
                    Text(
                        text = prompt,
                        modifier = Modifier.weight(1f),
                        color = colors.textPrimary,
                        fontSize = 15.5.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
            }
        }
    }
}

/**
 * Placeholder shown as a list item when no model is available. Its single pill button first calls
 * onDismiss and then onBrowseModels, both in the same click, so whatever is dismissed closes
 * before model browsing is requested.
 */
@Composable
internal fun LazyItemScope.NoModelPlaceholder(
    colors: AppPalette,
    onDismiss: () -> Unit,
    onBrowseModels: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.model_picker_empty),
            color = colors.textTertiary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        val interactionSource = remember { MutableInteractionSource() }
        // RoundedCornerShape(999.dp) is far more than half the button height. Compose clamps each
        // corner to half the smaller side, which gives fully rounded pill ends. clip comes before
        // background, so the accent fill takes that shape.
        Row(
            modifier = Modifier
                .pressScale(0.96f, interactionSource)
                .clip(RoundedCornerShape(999.dp))
                .background(colors.accent)
                .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                    // Keep this order: onDismiss runs before onBrowseModels.
                    onDismiss()
                    onBrowseModels()
                }
                .padding(horizontal = 20.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_lucide_download),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.onAccent,
            )
            Text(
                text = stringResource(R.string.chat_no_model_cta),
                color = colors.onAccent,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The button deletes nothing itself. It only stores the session in pendingDelete, and whoever
 * observes that state confirms and deletes. A tap on another row's button overwrites the pending
 * session, so at most one chat is pending at a time.
 */
@Composable
internal fun AnimatedVisibilityScope.DeleteChatButton(
    pendingDelete: MutableState<ChatSession?>,
    colors: AppPalette,
    session: ChatSession,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The 32dp circle is filled with the destructive colour at 14% alpha, and the icon is tinted
    // with the full colour, so the two read as one tinted button.
    Box(
        modifier = Modifier
            .padding(start = 6.dp)
            .size(32.dp)
            .pressScale(0.88f, interactionSource)
            .clip(CircleShape)
            .background(colors.destructive.copy(alpha = 0.14f))
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                pendingDelete.value = session
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon is the button's only content, so it carries the contentDescription that screen
        // readers announce for the delete action.
        Icon(
            painter = painterResource(R.drawable.ic_lucide_trash_2),
            contentDescription = stringResource(R.string.menu_delete_chat_title),
            modifier = Modifier.size(15.dp),
            tint = colors.destructive,
        )
    }
}

/**
 * Body of the sheet shown when a model download limit is reached. Both buttons call
 * hideDownloadLimitDialog. Upgrade also calls onUpgrade afterwards, while manage only hides the
 * dialog. Each button has weight 1f, so they split the row width equally after the 10dp gap.
 */
@Composable
internal fun ColumnScope.ModelLimitSheetContent(
    colors: AppPalette,
    viewModel: ModelManagerViewModel,
    onUpgrade: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.model_limit_desc),
            color = colors.textSecondary,
            fontSize = 14.5.sp,
            lineHeight = 20.sp,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each button remembers its own interaction source, so pressing upgrade does not
            // press-scale the manage button.
            val upgradeInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .pressScale(0.98f, upgradeInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.accent)
                    .clickable(interactionSource = upgradeInteraction, indication = null, role = Role.Button) {
                        // The dialog is hidden before onUpgrade runs, so the limit dialog is
                        // already dismissed when the upgrade flow starts.
                        viewModel.hideDownloadLimitDialog()
                        onUpgrade()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.model_limit_upgrade),
                    color = colors.onAccent,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            val manageInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .pressScale(0.98f, manageInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.chipBackground)
                    .clickable(interactionSource = manageInteraction, indication = null, role = Role.Button) {
                        viewModel.hideDownloadLimitDialog()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.model_limit_manage),
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * Editing form for the model held in selectedModel, bound to uiState.editingSettings from the view
 * model. It draws nothing unless both are non-null. Every control calls updateEditingSettings with
 * a copy of the current settings that has one field changed. The view model's next uiState then
 * flows back through collectAsState and recomposes the form. Save persists the changes and clears
 * selectedModel. Reset only calls resetModelSettings and leaves the form open.
 */
@Composable
internal fun ColumnScope.ModelSettingsContent(
    viewModel: ModelManagerViewModel,
    selectedModel: MutableState<ModelInfo?>,
    colors: AppPalette,
) {
    val model = selectedModel.value
    val uiState = viewModel.uiState.collectAsState()
    // collectAsState starts from SubscriptionTier.FREE, so the context slider is given the free
    // tier until currentTier first emits.
    val tier = viewModel.currentTier.collectAsState(SubscriptionTier.FREE)
    // settings is the snapshot read in this composition. Each callback below builds its copy from
    // this snapshot, and the edited value reaches the screen only after uiState emits again.
    val settings = uiState.value.editingSettings
    if (model != null && settings != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = stringResource(R.string.model_settings_header_generation),
                    modifier = Modifier.padding(start = 4.dp),
                    color = colors.textTertiary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The six sliders pass positions 0 to 5 and a group size of 6 to groupedItemShape.
                // Adding or removing a slider means renumbering the positions and the size
                // together.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A null contextSizeOverride is shown as 4096. Showing a fallback stores
                    // nothing: the field stays null until the slider is moved. The float is stored
                    // with toInt, which truncates, so 4095.7 becomes 4095.
                    SettingSliders.tierGatedSlider(
                        settings.contextSizeOverride?.toFloat() ?: 4096f,
                        { viewModel.updateEditingSettings(settings.copy(contextSizeOverride = it.toInt())) },
                        tier.value,
                        label = stringResource(R.string.model_settings_context_size),
                        enabled = true,
                        color = colors.accent,
                        shape = groupedItemShape(0, 6),
                        onGate = {},
                    )
                    // A null temperature is shown as 0.7 within the range 0 to 2. The label uses
                    // "%.2f", so 0.7 shows as "0.70", and the decimal separator follows the
                    // default locale.
                    SettingSliders.settingSlider(
                        stringResource(R.string.model_settings_temperature),
                        settings.temperature ?: 0.7f,
                        { viewModel.updateEditingSettings(settings.copy(temperature = it)) },
                        0f..2f,
                        shape = groupedItemShape(1, 6),
                        enabled = true, color = colors.accent, valueText = { "%.2f".format(it) },
                    )
                    // A null topP is shown as 0.9 within 0 to 1 and is stored as a float exactly
                    // as the slider reports it.
                    SettingSliders.settingSlider(
                        "Top-p",
                        settings.topP ?: 0.9f,
                        { viewModel.updateEditingSettings(settings.copy(topP = it)) },
                        0f..1f,
                        shape = groupedItemShape(2, 6),
                        enabled = true, color = colors.accent, valueText = { "%.2f".format(it) },
                    )
                    // A null topK is shown as 40. The slider runs from 1 to 100 as a float, and
                    // both the label and the stored value truncate with toInt, so 40.9 is shown
                    // and saved as 40.
                    SettingSliders.settingSlider(
                        "Top-k",
                        settings.topK?.toFloat() ?: 40f,
                        { viewModel.updateEditingSettings(settings.copy(topK = it.toInt())) },
                        1f..100f,
                        shape = groupedItemShape(3, 6),
                        enabled = true, color = colors.accent, valueText = { it.toInt().toString() },
                    )
                    // A null repeatPenalty is shown as 1.1. The range starts at 1, so the slider
                    // cannot go below 1.0.
                    SettingSliders.settingSlider(
                        stringResource(R.string.model_settings_repeat_penalty),
                        settings.repeatPenalty ?: 1.1f,
                        { viewModel.updateEditingSettings(settings.copy(repeatPenalty = it)) },
                        1f..2f,
                        shape = groupedItemShape(4, 6),
                        enabled = true, color = colors.accent, valueText = { "%.2f".format(it) },
                    )
                    // The label contains a newline to split it over two lines. A null limit is
                    // shown as 2048, the range is 64 to 8192, and the stored value is truncated to
                    // Int.
                    SettingSliders.settingSlider(
                        "Max generation\ntokens",
                        settings.maxGenerationTokens?.toFloat() ?: 2048f,
                        { viewModel.updateEditingSettings(settings.copy(maxGenerationTokens = it.toInt())) },
                        64f..8192f,
                        shape = groupedItemShape(5, 6),
                        enabled = true, color = colors.accent, valueText = { it.toInt().toString() },
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = stringResource(R.string.model_settings_prompt_template),
                    modifier = Modifier.padding(start = 4.dp),
                    color = colors.textTertiary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The five expandable text settings use groupedItemShape positions 0 to 4 with a
                // group size of 5, separate from the slider group above.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    ExpandableSettingItem(stringResource(R.string.model_settings_prompt_template), groupedItemShape(0, 5)) {
                        // A null value is shown as an empty field. Any edit, including clearing
                        // the text, stores a String, so after an edit the field holds "" rather
                        // than null. The same holds for the four fields below.
                        SettingTextField(settings.templateOverride ?: "") {
                            viewModel.updateEditingSettings(settings.copy(templateOverride = it))
                        }
                    }
                    ExpandableSettingItem(stringResource(R.string.model_settings_system_prompt), groupedItemShape(1, 5)) {
                        SettingTextField(settings.systemPrompt ?: "") {
                            viewModel.updateEditingSettings(settings.copy(systemPrompt = it))
                        }
                    }
                    ExpandableSettingItem(stringResource(R.string.model_settings_bos_token), groupedItemShape(2, 5)) {
                        SettingTextField(settings.customBos ?: "") {
                            viewModel.updateEditingSettings(settings.copy(customBos = it))
                        }
                    }
                    ExpandableSettingItem(stringResource(R.string.model_settings_eos_token), groupedItemShape(3, 5)) {
                        SettingTextField(settings.customEos ?: "") {
                            viewModel.updateEditingSettings(settings.copy(customEos = it))
                        }
                    }
                    ExpandableSettingItem(stringResource(R.string.model_settings_stop_words), groupedItemShape(4, 5)) {
                        SettingTextField(settings.stopWords ?: "") {
                            viewModel.updateEditingSettings(settings.copy(stopWords = it))
                        }
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Reset passes the model's id to resetModelSettings and does not clear
                // selectedModel, so the sheet stays open and shows whatever editingSettings the
                // view model then emits.
                val resetInteraction = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .pressScale(0.98f, resetInteraction)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.chipBackground)
                        .clickable(interactionSource = resetInteraction, indication = null, role = Role.Button) {
                            viewModel.resetModelSettings(model.id)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.btn_reset),
                        color = colors.textSecondary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // weight(2f) against reset's weight(1f) gives save two thirds of the row width
                // left after the 10dp gap.
                val saveInteraction = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .weight(2f)
                        .height(48.dp)
                        .pressScale(0.98f, saveInteraction)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.accent)
                        .clickable(interactionSource = saveInteraction, indication = null, role = Role.Button) {
                            // saveCurrentSettings runs first, and then selectedModel is cleared.
                            // With model null, this composable draws nothing on its next
                            // composition.
                            viewModel.saveCurrentSettings()
                            selectedModel.value = null
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.btn_save),
                        color = colors.onAccent,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * Upsell sheet body for the Pro multi-document notebook feature. Its one button hides the
 * multi-doc limit sheet through the view model and then calls onViewPlans. As the only weighted
 * child, the button fills the whole row.
 */
@Composable
internal fun ColumnScope.NotebookProUpsellContent(
    colors: AppPalette,
    viewModel: NotebookDetailViewModel,
    onViewPlans: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.notebooks_pro_rag_desc),
            color = colors.textSecondary,
            fontSize = 14.5.sp,
            lineHeight = 20.sp,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .pressScale(0.98f, interactionSource)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.accent)
                    .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                        viewModel.hideMultiDocLimitSheet()
                        onViewPlans()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.notebooks_view_pro_plans),
                    color = colors.onAccent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Quiz options sheet. The question count starts at 4, difficulty at "Medium" and focus at an empty
 * string. These are remembered only while the sheet content stays in composition, so they start
 * over each time it is shown again. The create button reads all three at tap time, passes them to
 * generateQuiz, and then closes the sheet through showSheet.
 */
@Composable
internal fun ColumnScope.NotebookQuizSettingsContent(
    showSheet: MutableState<Boolean>,
    colors: AppPalette,
    viewModel: NotebookDetailViewModel,
) {
    val questionCount = remember { mutableIntStateOf(4) }
    val difficulty = remember { mutableStateOf("Medium") }
    val focus = remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.notebooks_num_questions),
                color = colors.textPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
            )
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.chipBackground)
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The minus button stops at 1, so the count never drops below one question.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable { if (questionCount.intValue > 1) questionCount.intValue-- },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_minus),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textSecondary,
                    )
                }
                Text(
                    text = questionCount.intValue.toString(),
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The plus button has no upper bound. Any count reached here is passed to
                // generateQuiz as it is.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable { questionCount.intValue++ },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_plus),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textSecondary,
                    )
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.notebooks_difficulty),
                color = colors.textPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
            )
            // options holds the localized labels in display order. difficulty.value holds a value
            // that is matched against quizDifficulties, not against these labels.
            val options = listOf(
                stringResource(R.string.notebooks_diff_easy),
                stringResource(R.string.notebooks_diff_medium),
                stringResource(R.string.notebooks_diff_hard),
            )
            // Unknown stored values fall back to the first option.
            var selectedIndex = quizDifficulties.indexOf(difficulty.value)
            // If difficulty.value is not found in quizDifficulties, indexOf returns -1, and the
            // selector falls back to the first option, index 0.
            if (selectedIndex < 0) {
                selectedIndex = 0
            }
            // The cast to MutableState<Any?> is unchecked. At runtime it checks only that the
            // object is a MutableState, because type arguments are erased, so the same difficulty
            // state object reaches StateUpdateHandler.
            SegmentedSelector(
                options,
                selectedIndex,
                StateUpdateHandler(difficulty as MutableState<Any?>, 8),
                Modifier.fillMaxWidth(),
                true,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.notebooks_quiz_focus),
                    color = colors.textPrimary,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = stringResource(R.string.optional),
                    color = colors.textTertiary,
                    fontSize = 12.5.sp,
                )
            }
            // The Box provides the field's rounded background and padding, because the
            // decorationBox below draws only the inner text field, with no placeholder.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(colors.chipBackground)
                    .padding(horizontal = 16.dp, vertical = 13.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // includeFontPadding = false and LineHeightStyle trimming both ends remove the
                // extra space above the first line and below the last line, so the text sits
                // evenly inside the padded box.
                BasicTextField(
                    value = focus.value,
                    onValueChange = { focus.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both,
                        ),
                    ),
                    cursorBrush = SolidColor(colors.textPrimary),
                    decorationBox = { innerTextField -> innerTextField() },
                )
            }
        }
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .pressScale(0.98f, interactionSource)
                .clip(RoundedCornerShape(999.dp))
                .background(colors.accent)
                .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                    // The current count, difficulty and focus are read at tap time. An untouched
                    // focus field is passed as an empty string. showSheet is set to false only
                    // after generateQuiz returns.
                    viewModel.generateQuiz(questionCount.intValue, difficulty.value, focus.value)
                    showSheet.value = false
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.notebooks_create_quiz_title),
                color = colors.onAccent,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Lists a notebook's sources as one grouped card per source. Each row passes its index and the
 * total count to groupedItemShape. The trash button passes the source straight to onDeleteSource,
 * with no confirmation here.
 */
@Composable
internal fun LazyItemScope.NotebookSourcesList(
    notebook: Notebook,
    colors: AppPalette,
    onDeleteSource: (com.veldafen.ai.domain.model.NotebookSource) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        val count = notebook.sources.size
        notebook.sources.forEachIndexed { index, source ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(groupedItemShape(index, count))
                    .background(colors.cardBackground)
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(colors.chipBackground),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_file_text),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.textSecondary,
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = source.name,
                        color = colors.textPrimary,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    val pageCount = source.pageCount
                    // Size is shown in thousands of characters, never below 1.
                    var kiloChars = source.charCount / 1000
                    if (kiloChars < 1) {
                        kiloChars = 1
                    }
                    // Page count is shown only when pageCount is non-null and positive. A null or
                    // zero pageCount uses the characters-only string instead.
                    val details = if (pageCount != null && pageCount > 0) {
                        stringResource(R.string.notebooks_pages_chars, pageCount, kiloChars.toString())
                    } else {
                        stringResource(R.string.notebooks_chars_only, kiloChars.toString())
                    }
                    Text(
                        text = details,
                        color = colors.textTertiary,
                        fontSize = 12.sp,
                    )
                }
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable { onDeleteSource(source) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_trash_2),
                        contentDescription = stringResource(R.string.btn_delete),
                        modifier = Modifier.size(16.dp),
                        tint = colors.destructive,
                    )
                }
            }
        }
    }
}

/**
 * Header card showing the user's avatar, display name and e-mail. The e-mail falls back to a
 * default string when user.email is null. The avatar circle draws profile.avatar cropped to fill
 * it when one exists, and profile.initials in white otherwise.
 */
@Composable
internal fun LazyItemScope.AccountHeader(
    viewModel: AccountViewModel,
    user: AuthUser,
    colors: AppPalette,
) {
    val profile = rememberAccountProfile(viewModel)
    val email = user.email ?: stringResource(R.string.account_user_default)
    var displayName = profile.displayName
    // Without a name, the part of the e-mail before '@' is shown, capitalised.
    if (displayName.isBlank()) {
        // substringBefore returns the whole string when there is no '@'. So the default-string
        // fallback, or an address without '@', is used in full. An e-mail such as "sam@host" gives
        // "sam".
        displayName = email.substringBefore('@')
        if (displayName.isNotEmpty()) {
            // Char.uppercase() returns a String, so the first character may become more than one
            // character. "sam" becomes "Sam". The isNotEmpty check avoids indexing into an empty
            // string when the e-mail starts with '@'.
            displayName = displayName[0].uppercase() + displayName.substring(1)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.cardBackground)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(avatarGradient),
            contentAlignment = Alignment.Center,
        ) {
            val avatar = profile.avatar
            if (avatar != null) {
                Image(
                    bitmap = avatar,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text(
                    text = profile.initials,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = displayName,
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.2).sp,
            )
            Text(
                text = email,
                color = colors.textTertiary,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Recovery-key row. The tap first calls viewModel.showRecoveryKey() and then sets showRecoveryKey
 * to true, so the view model is told before the caller's state changes to show the key.
 */
@Composable
internal fun LazyItemScope.AccountRecoverySection(
    showRecoveryKey: MutableState<Boolean>,
    colors: AppPalette,
    viewModel: AccountViewModel,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.account_recovery_section_header),
            modifier = Modifier.padding(start = 12.dp),
            color = colors.textTertiary,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
        )
        SettingsRow(
            R.drawable.ic_lucide_key_round,
            stringResource(R.string.account_recovery_key_row),
            RoundedCornerShape(22.dp),
            onClick = {
                viewModel.showRecoveryKey()
                showRecoveryKey.value = true
            },
        )
    }
}

/**
 * Decoration for a BasicTextField that adds a placeholder. The placeholder is drawn only while
 * value is empty. Box draws its children in order, so innerTextField is placed over the
 * placeholder and the cursor stays visible over the hint.
 */
@Composable
internal fun textFieldDecoration(
    value: String,
    placeholder: String,
    colors: AppPalette,
    innerTextField: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterStart,
    ) {
        if (value.isEmpty()) {
            Text(
                text = placeholder,
                color = colors.textTertiary,
                fontSize = 15.sp,
                lineHeight = 20.sp,
            )
        }
        innerTextField()
    }
}

/**
 * Data-deletion options as a grouped list. A tap only stores the chosen DeleteOptionItem in
 * pendingDelete, which is typed Any?, and whoever observes it confirms and deletes. Each row
 * passes its index, the list size and the two corner radii to groupedItemShape.
 */
@Composable
internal fun LazyItemScope.DataDeleteSectionsList(
    pendingDelete: MutableState<Any?>,
    colors: AppPalette,
    sections: List<DeleteOptionItem>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.data_controls_delete_section_header),
            modifier = Modifier.padding(start = 12.dp),
            color = colors.textTertiary,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            sections.forEachIndexed { index, section ->
                val shape = groupedItemShape(index, sections.size, 22.dp, 8.dp)
                // Remembered per loop position, so each section row has its own press state.
                val interactionSource = remember { MutableInteractionSource() }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .pressScale(0.98f, interactionSource)
                        .clip(shape)
                        .background(colors.cardBackground)
                        .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                            pendingDelete.value = section
                        }
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_lucide_trash_2),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.destructive,
                    )
                    Text(
                        text = section.label,
                        color = colors.textPrimary,
                        fontSize = 15.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * Three performance toggles for the device settings entity. Each toggle hands onUpdate a transform
 * rather than a finished entity. The caller applies the copy to whatever entity it passes in, not
 * to the settings.value read in this composition. The rows use positions 0 to 2 in a group of 3.
 */
@Composable
internal fun LazyItemScope.DevicePerformanceSection(
    settings: State<DeviceSettingsEntity>,
    colors: AppPalette,
    onUpdate: ((DeviceSettingsEntity) -> DeviceSettingsEntity) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.device_settings_performance_header),
            modifier = Modifier.padding(start = 12.dp),
            color = colors.textTertiary,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            ToggleSettingRow(
                stringResource(R.string.device_settings_memory_mapping),
                settings.value.useMmap,
                groupedItemShape(0, 3, 22.dp, 8.dp),
            ) { enabled -> onUpdate { it.copy(useMmap = enabled) } }
            ToggleSettingRow(
                stringResource(R.string.device_settings_memory_lock),
                settings.value.useMlock,
                groupedItemShape(1, 3, 22.dp, 8.dp),
            ) { enabled -> onUpdate { it.copy(useMlock = enabled) } }
            ToggleSettingRow(
                stringResource(R.string.device_settings_weight_repacking),
                settings.value.enableRepack,
                groupedItemShape(2, 3, 22.dp, 8.dp),
            ) { enabled -> onUpdate { it.copy(enableRepack = enabled) } }
        }
    }
}

/**
 * Reset-to-defaults button. The tap does not reset anything directly: it hands onConfirmReset a
 * function that calls resetToDefaults. The reset happens only when the caller invokes that
 * function, which leaves room for a confirmation step in between.
 */
@Composable
internal fun LazyItemScope.DeviceResetSection(
    colors: AppPalette,
    viewModel: DeviceSettingsViewModel,
    onConfirmReset: (() -> Unit) -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // height(48.dp) comes before padding(top = 4.dp), so the visible pill is 44dp tall inside a
    // 48dp slot.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(top = 4.dp)
            .pressScale(0.97f, interactionSource)
            .clip(RoundedCornerShape(999.dp))
            .background(colors.chipBackground)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button) {
                onConfirmReset { viewModel.resetToDefaults() }
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.device_settings_reset_btn),
            color = colors.destructive,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Subscription card. A paid tier shows "Nexa " plus the tier's display name, an active-plan line
 * and a manage chip. Any other tier shows "Nexa Pro", rotating promo phrases and an upgrade chip
 * in the accent colour. A tap anywhere on the row calls onClick. The chip itself has no click
 * handler.
 */
@Composable
internal fun LazyItemScope.PromoCarousel(
    colors: AppPalette,
    onClick: () -> Unit,
    uiState: State<SubscriptionUiState>,
) {
    val promo1 = stringResource(R.string.settings_promo_1)
    val promo2 = stringResource(R.string.settings_promo_2)
    val promo3 = stringResource(R.string.settings_promo_3)
    val promo4 = stringResource(R.string.settings_promo_4)
    val promo5 = stringResource(R.string.settings_promo_5)
    // The list is keyed on all five strings, so it is rebuilt only when one of the resolved
    // strings changes, for example after a locale change.
    val promoPhrases = remember(promo1, promo2, promo3, promo4, promo5) {
        listOf(promo1, promo2, promo3, promo4, promo5)
    }
    val phraseIndex: MutableIntState = remember { mutableIntStateOf(0) }
    // Keyed on Unit, so rotatePromoPhrases starts once when the card enters composition, is not
    // restarted on recomposition, and is cancelled when the card leaves composition.
    LaunchedEffect(Unit) { rotatePromoPhrases(promoPhrases, phraseIndex) }
    val interactionSource = remember { MutableInteractionSource() }
    val tier = uiState.value.currentTier
    val paid = tier.isPaid()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pressScale(0.98f, interactionSource)
            .clip(RoundedCornerShape(22.dp))
            .background(colors.cardBackground)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_orus_luc),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = colors.textSecondary,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = colors.textPrimary, fontWeight = FontWeight.SemiBold)) {
                        // "Nexa " ends with a space so that the tier name or "Pro" in the second
                        // span is separated from it.
                        append("Nexa ")
                    }
                    withStyle(SpanStyle(color = colors.textSecondary, fontWeight = FontWeight.SemiBold)) {
                        append(if (paid) tier.displayName else "Pro")
                    }
                },
                fontSize = 14.5.sp,
                maxLines = 1,
            )
            if (paid) {
                Text(
                    text = stringResource(R.string.settings_profile_active_plan),
                    color = colors.textTertiary,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            } else {
                // phraseIndex must stay within 0 until promoPhrases.size, or this lookup throws.
                // AnimatedContent animates only when the target string changes by equality, so
                // moving between two identical phrases would show no transition.
                AnimatedContent(
                    targetState = promoPhrases[phraseIndex.intValue],
                    transitionSpec = promoPhraseTransition,
                    label = "promoPhrases",
                ) { phrase ->
                    Text(
                        text = phrase,
                        color = colors.textTertiary,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
            }
        }
        // The chip's colours and label switch together on paid, chip background with primary text
        // for manage and accent with onAccent for upgrade, so the same layout serves both states.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(if (paid) colors.chipBackground else colors.accent)
                .padding(horizontal = 13.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(if (paid) R.string.btn_manage else R.string.upgrade),
                color = if (paid) colors.textPrimary else colors.onAccent,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
