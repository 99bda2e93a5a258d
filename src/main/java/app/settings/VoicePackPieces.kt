/*
 * Builds the voice settings screen: a pager of voice packs, one action button under it that
 * changes with the pack's state, and dialogs and a sheet for deleting, for the plan limit and for
 * trimming to one pack. Data comes from VoiceSettingsViewModel flows collected as State. Those
 * State objects are passed down to the pieces, which read current values when they draw or when a
 * click runs. Swiping the pager selects the shown pack in the view model unless a download or
 * install is running. The plan's limit shows in locked pages, in the limitReached flag handed to
 * the download handler and in the trim sheet that the view model shows.
 */
package app.settings

import app.chat.ui.ChatActionHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.theme.AppUiColors
import app.theme.appColors
import app.ui.components.AppBottomSheet
import app.ui.components.AppIconButton
import app.ui.components.ConfirmDialog
import app.ui.components.StatusToast
import app.ui.components.pressScale
import app.ui.models.formatFileSize
import com.veldafen.ai.R
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.data.voice.VoicePackState
import com.veldafen.ai.data.voice.VoicePackStatus
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import kotlinx.coroutines.delay

/** What a voice pack's action button offers: progress with cancel, the installed pack's actions, or download. */
enum class VoicePackActionState { BUSY, INSTALLED, DOWNLOAD }

/** One pager page: the pack's voice and language and its download size, marked installed or locked by the plan. */
@Composable
fun VoicePackPage(page: Int, palette: AppUiColors, tier: State<SubscriptionTier>, packList: State<List<VoicePackDefinition>>) {
    // page indexes voicePacks directly, so the pager's page count must be voicePacks.size, as
    // VoiceSettingsScreen sets it.
    val pack = voicePacks[page]
    // A pack counts as installed when its id appears in the installed list; the comparison is by
    // id, not by object.
    val installed = packList.value.any { it.id == pack.id }
    // A tier without all voices may hold one pack, so with one installed every other pack shows locked.
    val locked = !installed && !tier.value.canUseAllVoices() && packList.value.isNotEmpty()
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).clip(RoundedCornerShape(24.dp))
            .background(palette.card).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When a page is installed, the check icon is shown rather than the lock, and a page that
        // is neither installed nor locked shows no icon.
        if (installed || locked) {
            Icon(
                if (installed) Icons.Filled.CheckCircle else Icons.Filled.Lock, contentDescription = null,
                tint = if (installed) palette.success else palette.textMuted, modifier = Modifier.size(22.dp),
            )
        }
        Text(pack.voiceLabel, color = palette.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(pack.languageLabel, color = palette.text2, fontSize = 15.sp)
        // The size shown is the pack's estimate, not a measured size on disk.
        Text(formatFileSize(pack.estimatedBytes), color = palette.textMuted, fontSize = 13.sp)
    }
}

/**
 * The button under the pager for [definition]: while busy the install's progress with cancel; once installed,
 * the selected pack offers delete (confirmed through [confirmDelete]) and another installed pack offers use;
 * else download, which a tier without all voices may not start beside an installed pack ([limitReached] is set).
 */
@Composable
fun VoicePackActionButton(
    action: VoicePackActionState,
    palette: AppUiColors,
    tier: State<SubscriptionTier>,
    packList: State<List<VoicePackDefinition>>,
    definition: VoicePackDefinition,
    viewModel: VoiceSettingsViewModel,
    packState: State<VoicePackState>,
    limitReached: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
) {
    // The caller chooses action; this function only draws it and wires the clicks, reading
    // progress and the selected pack from packState.
    when (action) {
        VoicePackActionState.BUSY -> Row(
            modifier = Modifier.padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Progress is passed as a lambda, so the bar reads packState's progress when it draws.
            LinearProgressIndicator(
                progress = { packState.value.progress }, modifier = Modifier.weight(1f),
                color = palette.accent, trackColor = palette.track,
            )
            PillButton(stringResource(R.string.btn_cancel), palette.surface2, palette.text, VoiceSettingsAction(viewModel, 1))
        }
        // An installed pack that is also the selected one shows the installed label and a delete
        // icon. The icon only raises confirmDelete, and the screen's dialog does the removal.
        VoicePackActionState.INSTALLED -> if (packState.value.selectedPack.id == definition.id) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.models_section_installed), color = palette.success, fontWeight = FontWeight.SemiBold)
                AppIconButton(onClick = { confirmDelete.value = true }, contentDescription = stringResource(R.string.btn_delete)) {
                    Icon(Icons.Filled.Delete, contentDescription = null, tint = palette.danger)
                }
            }
        } else {
            // An installed pack other than the selected one offers use, which calls selectPack
            // with this pack's id.
            PillButton(stringResource(R.string.models_action_use), palette.accent, palette.onAccent) {
                viewModel.selectPack(definition.id)
            }
        }
        // The download click goes to ChatActionHandler with the pack, the tier and installed-list
        // states, and limitReached.
        VoicePackActionState.DOWNLOAD -> PillButton(
            stringResource(R.string.btn_download), palette.accent, palette.onAccent,
            ChatActionHandler(viewModel, definition, tier, packList, limitReached, 11),
        )
    }
}

/**
 * A pill-shaped button that shrinks to 95% while pressed. The ripple is switched off, and the
 * shared interaction source drives pressScale instead.
 */
@Composable
private fun PillButton(label: String, background: Color, textColor: Color, onClick: () -> Unit) {
    // The source is remembered so that pressScale and clickable observe the same presses across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier.pressScale(0.95f, interactionSource).clip(RoundedCornerShape(999.dp)).background(background)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
            .padding(horizontal = 22.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Voice settings: the voice pack carousel with its action, and the sheet that trims a limited tier to one pack. */
@Composable
fun VoiceSettingsScreen(onBack: () -> Unit, viewModel: VoiceSettingsViewModel = hiltViewModel()) {
    val colors = appColors()
    val context = LocalContext.current
    val packState = viewModel.packState.collectAsState()
    val installedPacks = viewModel.installedPacks.collectAsState()
    val tier = viewModel.currentTier.collectAsState()
    val showTrimVoicesSheet by viewModel.showTrimVoicesSheet.collectAsState()
    // The pager opens on the selected pack's page. indexOf gives -1 when that pack is not in
    // voicePacks, and coerceAtLeast turns that into page 0.
    val pagerState = rememberPagerState(voicePacks.indexOf(packState.value.selectedPack).coerceAtLeast(0)) { voicePacks.size }
    val scope = rememberCoroutineScope()
    val limitReached = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    // An empty id means nothing has been picked yet in the trim sheet, which keeps its save button
    // hidden.
    val keepPackId = remember { mutableStateOf("") }
    var toast by remember { mutableStateOf<String?>(null) }
    // busy is true while downloading or installing, and is handed to VoicePackItem.
    val busy = packState.value.status == VoicePackStatus.DOWNLOADING || packState.value.status == VoicePackStatus.INSTALLING
    // shown follows the pager's current page and is the pack the selection effect below compares
    // against.
    val shown = voicePacks[pagerState.currentPage]
    // The pack on the current page becomes the selected one, unless an install is running.
    LaunchedEffect(pagerState.currentPage) {
        // If the page changes during an install, the selection is left as it is. It is not retried
        // when the install ends, since the effect is keyed only on the page.
        val state = packState.value
        val installing = state.status == VoicePackStatus.DOWNLOADING || state.status == VoicePackStatus.INSTALLING
        if (state.selectedPack.id != shown.id && !installing) viewModel.selectPack(shown.id)
    }
    LaunchedEffect(toast) {
        // Each new toast restarts the 2.5 s timer. Apart from this clear, only the trim sheet's
        // save sets it.
        if (toast != null) { delay(2500); toast = null }
    }
    Box(modifier = Modifier.fillMaxSize().background(colors.background)) {
        Column(modifier = Modifier.fillMaxSize()) {
            PageHeader(colors, stringResource(R.string.voice_settings_title), onBack, Modifier.statusBarsPadding().padding(horizontal = 14.dp))
            // Bottom padding is the navigation bar's height plus 32dp, so the last item can scroll
            // clear of the bar.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                item {
                    // VoicePackItem(...) gives a value that is called at once with this item's
                    // LazyItemScope as this.
                    VoicePackItem(
                        pagerState, shown, busy, colors, tier, installedPacks, scope, packState, viewModel,
                        limitReached, confirmDelete,
                    )(this)
                }
                item {
                    Text(
                        stringResource(R.string.voice_engine_privacy_note), color = colors.textMuted, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                }
            }
        }
        StatusToast(toast != null, toast, Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp))
    }
    // The message names the selected pack, which is the one the delete icon belongs to, since
    // delete appears only for the selected installed pack. Confirm closes the dialog before the
    // delete action runs.
    ConfirmDialog(
        visible = confirmDelete.value,
        title = stringResource(R.string.voice_delete_confirm_title),
        message = stringResource(R.string.model_delete_confirm_msg, packState.value.selectedPack.displayLabel),
        confirmText = stringResource(R.string.btn_delete),
        isDestructive = true,
        onConfirm = { confirmDelete.value = false; VoiceSettingsAction(viewModel, 0)() },
        onDismiss = { confirmDelete.value = false },
        dismissText = stringResource(R.string.btn_cancel),
    )
    // The limit dialog only explains the limit; both of its buttons just clear limitReached.
    ConfirmDialog(
        visible = limitReached.value,
        title = stringResource(R.string.settings_promo_5),
        message = stringResource(R.string.voice_limit_desc),
        confirmText = stringResource(R.string.tip_got_it),
        onConfirm = { limitReached.value = false },
        onDismiss = { limitReached.value = false },
        dismissText = stringResource(R.string.btn_cancel),
    )
    // A tier without all voices may keep one pack: dismissing the sheet without keeping one leaves the screen, and the
    // sheet shows again on return until a pack is kept.
    AppBottomSheet(
        visible = showTrimVoicesSheet,
        onDismiss = onBack,
        title = stringResource(R.string.voice_trim_title),
        subtitle = stringResource(R.string.voice_limit_desc),
    ) {
        // Each installed pack gets one radio row. The whole row is the click target and the
        // RadioButton has no onClick of its own, so a tap anywhere on the row picks that pack.
        installedPacks.value.forEach { pack ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable(role = Role.RadioButton) { keepPackId.value = pack.id },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = keepPackId.value == pack.id, onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = colors.accent),
                )
                Box(Modifier.width(8.dp))
                Text(pack.displayLabel, color = colors.text, modifier = Modifier.padding(vertical = 12.dp))
            }
        }
        Box(Modifier.fillMaxWidth().padding(top = 12.dp), contentAlignment = Alignment.Center) {
            // The save button appears only after a pack has been picked, and keepPackId is not
            // reset after saving.
            if (keepPackId.value.isNotEmpty()) {
                PillButton(stringResource(R.string.trim_models_save), colors.accent, colors.onAccent) {
                    // Saving asks the view model to keep only that pack and shows the storage
                    // toast. Whether the sheet hides depends on showTrimVoicesSheet, which this
                    // screen only reads.
                    viewModel.trimVoices(keepPackId.value)
                    toast = context.getString(R.string.voice_toast_storage_updated)
                }
            }
        }
    }
}
