package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.SelectOption
import app.components.AlertDialog
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ImageAspectRatio
import com.veldafen.ai.domain.model.ImageChatSettings

/**
 * Dialog with the Stable Diffusion image generation settings.
 */
@Composable
fun ImageSettingsDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    settings: ImageChatSettings,
    selectedPreset: DiffusionModelPreset,
    onAspectRatioChange: (ImageAspectRatio) -> Unit,
    onNegativePromptChange: (String) -> Unit,
    onSampleMethodChange: (String) -> Unit,
    onKarrasScheduleChange: (Boolean) -> Unit,
    onStepsChange: (Float) -> Unit,
    onCfgScaleChange: (Float) -> Unit,
    onDenoiseStrengthChange: (Float) -> Unit,
    onSeedChange: (Long) -> Unit,
    onQualityChange: ((Float) -> Unit)?,
    onUpscalerChange: ((String) -> Unit)?,
    onAutoUpscaleChange: ((Boolean) -> Unit)?,
    onPreviewChange: ((Boolean) -> Unit)?,
    onResetToDefaults: () -> Unit
) {
    val colors = appColors()
    // Unknown aspect ratios fall back to the first option.
    val initialAspectIndex = remember(settings.aspectRatio) {
        // Recomputed only when settings.aspectRatio changes, not on every recomposition.
        aspectRatios.indexOf(settings.aspectRatio).coerceAtLeast(0)
    }

    AlertDialog(
        visible = visible,
        onDismiss = onDismiss,
        title = stringResource(R.string.image_settings_title)
    ) {
        ImageSettingsSheetContent(
            colors = colors,
            settings = settings,
            selectedPreset = selectedPreset,
            onResetToDefaults = onResetToDefaults,
            aspectRatioIndex = initialAspectIndex,
            onAspectRatioChange = onAspectRatioChange,
            onNegativePromptChange = onNegativePromptChange,
            onSampleMethodChange = onSampleMethodChange,
            onKarrasScheduleChange = onKarrasScheduleChange,
            onStepsChange = onStepsChange,
            onCfgScaleChange = onCfgScaleChange,
            onDenoiseStrengthChange = onDenoiseStrengthChange,
            onSeedChange = onSeedChange,
            onUpscalerChange = onUpscalerChange,
            onAutoUpscaleChange = onAutoUpscaleChange,
            onPreviewChange = onPreviewChange
        )
    }
}

/**
 * Parallel to aspectRatios; adding or reordering an entry in one list without the other mislabels
 * every later ratio.
 */
private val aspectRatioLabels = listOf("1:1", "16:9", "9:16", "4:3")

/**
 * Returned in aspectRatios order, so label i describes aspectRatios[i].
 */
internal fun getAspectRatioLabels(): List<String> = aspectRatioLabels

private val samplerOptions = listOf(
    SelectOption("DPM_PLUS_PLUS_2M", "DPM++ 2M", null),
    SelectOption("EULER_A", "Euler a", null),
    SelectOption("DPM_PLUS_PLUS_SDE_KARRAS", "DPM++ SDE", null),
    SelectOption("LCM", "LCM (Fast)", null),
    SelectOption("DDIM", "DDIM", null),
    SelectOption("EULER", "Euler", null)
)

private val upscalerOptions = listOf(
    SelectOption("upscaler_realistic", "UltraSharp", null),
    SelectOption("upscaler_anime", "RealESRGAN", null)
)

/**
 * A labelled setting with an editable text value next to the label and a slider below.
 * The text field is reset whenever [valueText] changes.
 */
@Composable
private fun NumericSettingRow(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    valueText: String,
    onValueChange: (Float) -> Unit,
    onValueTextChange: (String) -> Unit
) {
    val colors = appColors()
    // Keyed on valueText, so typed text survives recomposition but is replaced as soon as the
    // caller supplies a new valueText, for example after the slider moves.
    var text by remember(valueText) { mutableStateOf(valueText) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20))
            .background(colors.surface)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                color = colors.textPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp
            )
            Box(
                modifier = Modifier
                    .width(140.dp)
                    .height(36.dp)
                    .clip(RoundedCornerShape(10))
                    .background(colors.surfaceVariant)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The raw text goes to onValueTextChange unparsed. The decimal keyboard is only a
                // hint, so empty, partial or non-numeric text such as "" or "1." can arrive and
                // must be tolerated by the caller.
                BasicTextField(
                    value = text,
                    onValueChange = { newText ->
                        text = newText
                        onValueTextChange(newText)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = colors.textPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.End,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both
                        )
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    cursorBrush = SolidColor(colors.accent),
                    decorationBox = { innerTextField -> innerTextField() }
                )
            }
        }
        // The slider reports continuous values inside range with no steps. The text field only
        // follows once the caller turns the new value into a different valueText.
        Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            valueRange = range,
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = colors.accent,
                inactiveTrackColor = colors.surfaceVariant
            )
        )
    }
}
