/*
 * Builds the device settings list: invoking it on a LazyListScope registers five keyed items in
 * order, for backend, memory, attention, performance and reset. The constructor captures every
 * state and callback once, and invoke hands them to the section composables. The same tierState,
 * upgradeTierState and upgradeDialogState instances go to the backend, memory and attention
 * sections. As a result, an upgrade request from any of those sections writes to the same shared
 * state.
 */
package app.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel

import app.chat.ui.DevicePerformanceSection
import app.chat.ui.DeviceResetSection
import app.theme.AppUiColors

class DeviceSettingsLazyContent(
    private val palette: AppUiColors,
    private val onSettingChange: ((DeviceSettingsEntity) -> DeviceSettingsEntity) -> Unit,
    private val deviceSettingsState: State<DeviceSettingsEntity>,
    private val tierState: State<SubscriptionTier?>,
    private val upgradeTierState: MutableState<SubscriptionTier?>,
    private val upgradeDialogState: MutableState<Boolean>,
    private val maxCpuThreads: Int,
    private val enabled: Boolean,
    private val viewModel: DeviceSettingsViewModel,
    private val onReset: (() -> Unit) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // Each key must be unique within the list, because LazyColumn throws on a repeated key.
        // Stable string keys let Compose keep each item's state when the list recomposes.
        lazyColumn.item(key = "backend_section") {
            BackendSectionItem(
                palette,
                onSettingChange,
                deviceSettingsState,
                tierState,
                upgradeTierState,
                upgradeDialogState
            )
        }
        lazyColumn.item(key = "memory_section") {
            // Only the memory section receives maxCpuThreads.
            DeviceSettingsContent(
                palette,
                onSettingChange,
                maxCpuThreads,
                deviceSettingsState,
                tierState,
                upgradeTierState,
                upgradeDialogState
            )
        }
        // Only the attention section receives the enabled flag.
        lazyColumn.item(key = "attention_section") {
            AttentionSectionItem(
                palette,
                onSettingChange,
                enabled,
                deviceSettingsState,
                tierState,
                upgradeTierState,
                upgradeDialogState
            )
        }
        // The performance section gets only the settings state, the palette and the change
        // callback, with no tier or upgrade state.
        lazyColumn.item(key = "performance_section") {
            DevicePerformanceSection(deviceSettingsState, palette, onSettingChange)
        }
        // onReset takes a () -> Unit and is passed through unchanged, together with the view
        // model.
        lazyColumn.item(key = "reset_btn") {
            DeviceResetSection(palette, viewModel, onReset)
        }
    }
}
