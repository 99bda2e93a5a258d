/*
 * Device settings screen, plus the page pieces that other settings screens reuse: SettingsPage,
 * PageHeader, SettingsGroup and SettingsRow. The screen collects the settings and the subscription
 * tier as State objects and hands them to DeviceSettingsLazyContent along with viewModel::update
 * and the processor count. Sections report a reset by passing its action back, and the screen
 * holds that action until the confirmation dialog either runs it or drops it. Gated options set
 * upgradeTier and upgradeDialog, which drive a second dialog. BackendSectionItem maps the stored
 * backend integer to an option key and sends choices back through SettingsChangeHandler.
 */
package app.settings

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.animation.SelectOption
import app.chat.ui.SettingsChangeHandler
import app.theme.AppUiColors
import app.theme.appColors
import app.ui.compose.PlanFeatureCard
import app.ui.components.AppIconButton
import app.ui.components.ConfirmDialog
import app.ui.components.ScreenBackdrop
import app.ui.components.groupedItemShape
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel

/**
 * Device and inference settings: backend, memory sliders, attention and KV cache types,
 * performance toggles and a reset, every edit saved through [DeviceSettingsViewModel.update].
 */
@Composable
fun DeviceSettingsScreen(onBack: () -> Unit, viewModel: DeviceSettingsViewModel = hiltViewModel()) {
    val colors = appColors()
    // Passed down as State rather than a plain value, so each section reads the latest settings
    // when it recomposes.
    val settings = viewModel.settings.collectAsState()
    val tier = viewModel.currentTier.collectAsState()
    // The tier named in the upgrade dialog; when it is null the dialog falls back to PRO.
    val upgradeTier = remember { mutableStateOf<SubscriptionTier?>(null) }
    val upgradeDialog = remember { mutableStateOf(false) }
    // The reset waiting for confirmation; null while no dialog shows.
    val pendingReset = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Quantised K/V caches need flash attention, so the cache cards are off while it is off.
    val cacheTypesEnabled = settings.value.flashAttnType != 0
    // The content lambda is applied to the page's LazyListScope to add the settings items.
    SettingsPage(colors, stringResource(R.string.device_settings_title), onBack) {
        // The returned function is applied to this scope; the trailing lambda only stores the
        // reset it receives, so nothing is reset until it is confirmed.
        DeviceSettingsLazyContent(
            colors, viewModel::update, settings, tier, upgradeTier, upgradeDialog,
            Runtime.getRuntime().availableProcessors(), cacheTypesEnabled, viewModel,
        ) { reset -> pendingReset.value = reset }(this)
    }
    // Confirm runs the stored reset and then clears it; dismiss clears it without running, and a
    // null slot hides the dialog.
    ConfirmDialog(
        visible = pendingReset.value != null,
        title = stringResource(R.string.device_settings_reset_btn),
        message = stringResource(R.string.device_settings_reset_confirm),
        confirmText = stringResource(R.string.btn_reset),
        isDestructive = true,
        onConfirm = { pendingReset.value?.invoke(); pendingReset.value = null },
        onDismiss = { pendingReset.value = null },
        dismissText = stringResource(R.string.btn_cancel),
    )
    // Both buttons only close this dialog; for example, with upgradeTier null the message names
    // the PRO tier's displayName.
    ConfirmDialog(
        visible = upgradeDialog.value,
        title = stringResource(R.string.upgrade),
        message = stringResource(R.string.device_settings_upgrade_desc, (upgradeTier.value ?: SubscriptionTier.PRO).displayName),
        confirmText = stringResource(R.string.btn_done),
        onConfirm = { upgradeDialog.value = false },
        onDismiss = { upgradeDialog.value = false },
        dismissText = stringResource(R.string.btn_not_now),
    )
}

/** A settings page: backdrop, a header with the back button and [title], and a list of [content]. */
@Composable
internal fun SettingsPage(colors: AppUiColors, title: String, onBack: () -> Unit, content: LazyListScope.() -> Unit) {
    // The background colour is painted first, ScreenBackdrop is drawn over it, and the header and
    // list sit on top of both.
    Box(Modifier.fillMaxSize().background(colors.background)) {
        ScreenBackdrop(Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            // Only the header takes the status-bar inset; the list handles the bottom inset on its
            // own.
            PageHeader(colors, title, onBack, Modifier.statusBarsPadding().padding(horizontal = 14.dp))
            // Bottom padding is the navigation-bar inset plus 32dp, so with a 48dp bar the last
            // item ends 80dp above the screen's bottom edge.
            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentPadding = PaddingValues(top = 4.dp, bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
                content = content,
            )
        }
    }
}

/** A page's header: the back button, then [title]. */
@Composable
internal fun PageHeader(colors: AppUiColors, title: String, onBack: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button carries the back description for accessibility, so the icon inside uses null.
        AppIconButton(onClick = onBack, contentDescription = stringResource(R.string.btn_back)) {
            Icon(painterResource(R.drawable.ic_lucide_arrow_left), contentDescription = null, tint = colors.text)
        }
        Text(title, color = colors.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

/** A section: its upper-case [header] above grouped rows. */
@Composable
internal fun SettingsGroup(colors: AppUiColors, header: String, rows: @Composable () -> Unit) {
    // The header sits 8dp above its rows, while the page's LazyColumn spaces whole groups 22dp
    // apart.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(header, Modifier.padding(start = 12.dp), color = colors.secondaryText, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
        // Rows within a group are only 3dp apart, so their grouped shapes read as one block.
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) { rows() }
    }
}

/** One row of a group: [label], then [value] or a switch when [checked] is set; a tap runs [onClick]. */
@Composable
internal fun SettingsRow(colors: AppUiColors, label: String, shape: Shape, checked: Boolean? = null, value: String? = null, onClick: () -> Unit) {
    // Shared by pressScale and clickable, so the row shrinks to 98% while pressed and draws no
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        Modifier.fillMaxWidth().heightIn(min = 56.dp).pressScale(0.98f, interactionSource).clip(shape).background(colors.surface)
            .clickable(interactionSource = interactionSource, indication = null, role = if (checked != null) Role.Switch else Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take the free width, which pushes the switch or the value to
        // the end of the row.
        Text(label, Modifier.weight(1f).padding(end = 12.dp), color = colors.textPrimary, fontSize = 15.5.sp, fontWeight = FontWeight.Medium)
        // The switch ignores the new value and calls onClick, so tapping it and tapping the row do
        // the same thing; the caller flips the setting.
        if (checked != null) Switch(checked = checked, onCheckedChange = { onClick() })
        // checked and value are independent, so a row that sets both shows a switch and then the
        // text.
        if (value != null) Text(value, color = colors.textSecondary, fontSize = 14.sp)
    }
}

/** The compute backend: auto (-1), CPU (0) or GPU through OpenCL (1). */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun BackendSectionItem(
    palette: AppUiColors,
    onSettingChange: ((DeviceSettingsEntity) -> DeviceSettingsEntity) -> Unit,
    deviceSettingsState: State<DeviceSettingsEntity>,
    tierState: State<SubscriptionTier?>,
    upgradeTierState: MutableState<SubscriptionTier?>,
    upgradeDialogState: MutableState<Boolean>,
) {
    // Delegated, so each read returns the current settings.
    val settings by deviceSettingsState
    SettingsGroup(palette, stringResource(R.string.device_settings_backend_header)) {
        // backendMode 0 selects "cpu" and 1 selects "opencl"; any other value, such as -1, shows
        // "auto". Both handlers are remembered, the change handler keyed on onSettingChange, so
        // recompositions reuse the same lambdas.
        PlanFeatureCard(
            title = stringResource(R.string.device_settings_backend),
            selectedOption = when (settings.backendMode) { 0 -> "cpu"; 1 -> "opencl"; else -> "auto" },
            options = listOf(
                SelectOption("auto", stringResource(R.string.device_settings_backend_auto), null),
                SelectOption("cpu", "CPU", null),
                SelectOption("opencl", "GPU (OpenCL)", null),
            ),
            shape = groupedItemShape(0, 1, 22.dp, 8.dp),
            currentTier = tierState.value,
            onPremiumFeatureClick = remember { upgradePrompt(upgradeTierState, upgradeDialogState) },
            onOptionSelected = remember(onSettingChange) { SettingsChangeHandler(9, onSettingChange as (Any?) -> Any) as (String) -> Unit },
        )
    }
}

