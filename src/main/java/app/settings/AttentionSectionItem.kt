/*
 * Renders the attention block of the device settings: a header, then three grouped option cards
 * for Flash Attention mode, key cache type and value cache type. Each card turns an integer field
 * of the current DeviceSettingsEntity into a string option id to show as selected. It passes picks
 * to a SettingsChangeHandler built with its own number (14, 15 or 16) around onSettingChange. All
 * three cards share one upgrade callback from upgradePrompt, which writes the needed tier to
 * upgradeTierState and sets upgradeDialogState to true. Each option carries either a required tier
 * or null, and PlanFeatureCard also receives the current tier from tierState.
 */
package app.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.domain.model.SubscriptionTier
import app.chat.ui.SettingsChangeHandler
import app.theme.AppUiColors
import app.ui.compose.PlanFeatureCard
import app.animation.SelectOption
import app.ui.components.groupedItemShape

/**
 * An item of the device settings LazyColumn displaying Flash Attention and
 * KV cache quantization settings.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun AttentionSectionItem(
    palette: AppUiColors,
    onSettingChange: ((DeviceSettingsEntity) -> DeviceSettingsEntity) -> Unit,
    enabled: Boolean,
    deviceSettingsState: State<DeviceSettingsEntity>,
    /** Subscription plan state, used to lock premium options for low tiers. */
    tierState: State<SubscriptionTier?>,
    upgradeTierState: MutableState<SubscriptionTier?>,
    upgradeDialogState: MutableState<Boolean>,
) {
    // These are delegated reads of State during composition, so a new settings entity or tier
    // value recomposes this item and refreshes the selected options.
    val deviceSettings by deviceSettingsState
    val availableTier by tierState

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.device_settings_attention_header),
            modifier = Modifier.padding(start = 12.dp),
            color = palette.accent,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp
        )

        // The cards sit at positions 0, 1 and 2 of 3 in groupedItemShape, so adding or removing a
        // card means updating both the index and the count in every call.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Flash Attention selection; "on" requires the PRO tier.
            val currentFlashAttnValue = when (deviceSettings.flashAttnType) {
                // Any flashAttnType other than 0 or 1, for example 2 or -1, falls to the else
                // branch and shows as auto.
                0 -> "off"
                1 -> "on"
                else -> "auto"
            }
            // List order is the display order. Only on carries a tier, and only auto takes its
            // label from a string resource.
            val flashAttnOptions = listOf(
                SelectOption(
                    "auto",
                    stringResource(R.string.device_settings_backend_auto),
                    null
                ),
                SelectOption("on", "On", SubscriptionTier.PRO),
                SelectOption("off", "Off", null)
            )
            // Unlike the two cache cards, no enabled flag is passed here. The handler is rebuilt
            // when onSettingChange changes; the upgrade prompt is remembered without keys.
            val onPremiumFeatureClick = remember { upgradePrompt(upgradeTierState, upgradeDialogState) }
            // The casts through (Any?) -> Any are unchecked at runtime, which is the warning the
            // @Suppress on this function silences. The number 14 is what this card hands to
            // SettingsChangeHandler.
            PlanFeatureCard(
                title = stringResource(R.string.device_settings_flash_attention),
                selectedOption = currentFlashAttnValue,
                options = flashAttnOptions,
                shape = groupedItemShape(0, 3, 22.dp, 8.dp),
                currentTier = availableTier,
                onPremiumFeatureClick = onPremiumFeatureClick,
                onOptionSelected = remember(onSettingChange) { SettingsChangeHandler(14, onSettingChange as (Any?) -> Any) as (String) -> Unit }
            )

            // Cache Key Configuration: Select the quantization strategy for KV keys.
            // Quantized types require the PRO tier.
            val typeKOptions = listOf(
                SelectOption("f16", "f16", null),
                SelectOption("f32", "f32", null),
                SelectOption("q8_0", "q8_0", SubscriptionTier.PRO),
                SelectOption(
                    "q4_0",
                    "q4_0",
                    SubscriptionTier.PRO
                )
            )
            // typeK maps 0 to f32, 2 to q4_0 and 8 to q8_0, and every other value, such as 1,
            // shows as f16. Selections go to SettingsChangeHandler with 15.
            PlanFeatureCard(
                title = stringResource(R.string.device_settings_key_cache_type),
                selectedOption = when (deviceSettings.typeK) {
                    0 -> "f32"
                    2 -> "q4_0"
                    8 -> "q8_0"
                    else -> "f16"
                },
                options = typeKOptions,
                shape = groupedItemShape(1, 3, 22.dp, 8.dp),
                enabled = enabled,
                currentTier = availableTier,
                onPremiumFeatureClick = onPremiumFeatureClick,
                onOptionSelected = remember(onSettingChange) { SettingsChangeHandler(15, onSettingChange as (Any?) -> Any) as (String) -> Unit }
            )

            // Value cache precision; shares the key cache options.
            PlanFeatureCard(
                title = stringResource(R.string.device_settings_val_cache_type),
                selectedOption = when (deviceSettings.typeV) {
                    // typeV follows the same mapping as typeK, so 8 shows q8_0 and 3 shows f16.
                    // Its selections reach SettingsChangeHandler with the number 16.
                    0 -> "f32"
                    2 -> "q4_0"
                    8 -> "q8_0"
                    else -> "f16"
                },
                options = typeKOptions,
                shape = groupedItemShape(2, 3, 22.dp, 8.dp),
                enabled = enabled,
                currentTier = availableTier,
                onPremiumFeatureClick = onPremiumFeatureClick,
                onOptionSelected = remember(onSettingChange) { SettingsChangeHandler(16, onSettingChange as (Any?) -> Any) as (String) -> Unit }
            )
        }
    }
}

/** A tap on an option above the current plan: records the tier it needs and opens the upgrade dialog. */
internal fun upgradePrompt(tierState: MutableState<SubscriptionTier?>, dialogState: MutableState<Boolean>): (SubscriptionTier) -> Unit =
    { tier -> tierState.value = tier; dialogState.value = true }
