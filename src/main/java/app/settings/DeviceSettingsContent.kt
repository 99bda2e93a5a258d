package app.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.ui.SettingsChangeHandler
import app.theme.AppUiColors
import app.ui.components.SettingSliders
import app.ui.components.groupedItemShape
import com.veldafen.ai.R
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.domain.model.SubscriptionTier

/** Memory section of the device settings list: context size, batch sizes and CPU thread sliders. */
@Suppress("UNCHECKED_CAST")
@Composable
fun DeviceSettingsContent(
    colors: AppUiColors,
    onValueChange: ((DeviceSettingsEntity) -> DeviceSettingsEntity) -> Unit,
    maxCpuThreads: Int,
    settings: State<DeviceSettingsEntity>,
    tierState: State<SubscriptionTier?>,
    onSelectionChange: MutableState<SubscriptionTier?>,
    defaultSelection: MutableState<Boolean>,
) {
    // The slider's value set on the entity: SettingsChangeHandler 10 context size, 11 batch, 12
    // micro-batch, 13 CPU threads.
    fun change(kind: Int) = SettingsChangeHandler(kind, onValueChange as (Any?) -> Any) as (Float) -> Unit
    // The same 8dp spacing feeds both the column arrangement and every groupedItemShape call, so
    // the gaps and the shapes stay in step.
    val spacing = 8.dp
    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
        Text(
            text = stringResource(R.string.device_settings_memory_header),
            modifier = Modifier.padding(start = 12.dp),
            color = colors.secondaryText,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp
        )
        // The inner column fills the width and holds the four sliders.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            val entity = settings.value
            // A context size of zero or less falls back to 4096.
            val contextSize = if (entity.contextSize <= 0) 4096f else entity.contextSize.toFloat()
            val tier = tierState.value ?: SubscriptionTier.FREE
            val cornerRadius = 22.dp
            // The four sliders pass positions 0 to 3 with a count of 4, in the order they are
            // emitted below. A drag past the tier's cap asks for the next tier up.
            val onGate = remember(tier) {
                { _: Any? ->
                    onSelectionChange.value = SubscriptionTier.entries.getOrNull(tier.ordinal + 1)
                    defaultSelection.value = true
                }
            }
            // Only the context slider receives the tier and the gate handler; the other three
            // sliders take neither.
            SettingSliders.tierGatedSlider(
                contextSize, remember(onValueChange) { change(10) }, tier, Modifier,
                stringResource(R.string.device_settings_context_size), true, colors.accent,
                groupedItemShape(0, 4, cornerRadius, spacing), onGate
            )
            // The bounds 64 and 2048 given to coerceIn here are the same ones used for the slider
            // range.
            SettingSliders.settingSlider(
                stringResource(R.string.device_settings_batch_size), entity.batchSize.toFloat().coerceIn(64f, 2048f),
                remember(onValueChange) { change(11) }, 64f..2048f, Modifier, true, colors.accent,
                groupedItemShape(1, 4, cornerRadius, spacing), ContentTransformHolder.floatToInt as (Float) -> String
            )
            SettingSliders.settingSlider(
                stringResource(R.string.device_settings_ubatch_size), entity.ubatchSize.toFloat().coerceIn(64f, 2048f),
                remember(onValueChange) { change(12) }, 64f..2048f, Modifier, true, colors.accent,
                groupedItemShape(2, 4, cornerRadius, spacing), ContentTransformHolder.floatToInt as (Float) -> String
            )
            // The upper bound comes from maxCpuThreads, so with maxCpuThreads 0 both bounds are 0.
            val maxThreads = maxCpuThreads.toFloat()
            SettingSliders.settingSlider(
                stringResource(R.string.device_settings_cpu_threads), entity.cpuThreads.toFloat().coerceIn(0f, maxThreads),
                remember(onValueChange) { change(13) }, 0f..maxThreads, Modifier, true, colors.accent,
                groupedItemShape(3, 4, cornerRadius, spacing), ContentTransformHolder.floatToInt as (Float) -> String
            )
        }
    }
}
