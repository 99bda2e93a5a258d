/*
 * Draws the image-generation settings dialog, and every control in it is driven by the caller.
 * ImageSettingsDialog computes the starting aspect-ratio tab and places ImageSettingsSheetContent
 * inside an AlertDialog. Each row reads one field of ImageChatSettings and reports edits through
 * its callback, so a shown value changes only when the caller passes in new settings. The one
 * local state is the text that NumericSettingRow keeps while the user types. Tab positions link
 * the label lists to the values they select, and a null quality, upscaler or auto-upscale callback
 * leaves that control unable to change anything.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.semantics.Role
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
import app.select.SelectField
import app.theme.AppUiColors
import app.ui.components.SegmentedTabs
import app.ui.components.pressScale
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ImageAspectRatio
import com.veldafen.ai.domain.model.ImageChatSettings
import java.util.Locale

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
    // The colours are read once here and handed to the content, which styles its cards and fields
    // from this object.
    val colors = appColors()
    // Unknown aspect ratios fall back to the first option.
    val initialAspectIndex = remember(settings.aspectRatio) {
        // Keying remember on settings.aspectRatio means the index lookup runs again only when the
        // stored ratio changes, not on every recomposition.
        aspectRatios.indexOf(settings.aspectRatio).coerceAtLeast(0)
    }

    // The visible flag and onDismiss pass straight through, and the settings content becomes the
    // dialog body.
    AlertDialog(
        visible = visible,
        onDismiss = onDismiss,
        title = stringResource(R.string.image_settings_title)
    ) {
        // Every callback is forwarded unchanged, so the dialog adds nothing between the controls
        // and the caller except the precomputed aspect index.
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
            onQualityChange = onQualityChange,
            onUpscalerChange = onUpscalerChange,
            onAutoUpscaleChange = onAutoUpscaleChange,
            onPreviewChange = onPreviewChange
        )
    }
}

/**
 * Tab i shows this label and reports aspectRatios[i], so these labels and that list must keep the
 * same order and length.
 */
private val aspectRatioLabels = listOf("1:1", "16:9", "9:16", "4:3")

/**
 * The content composable reads the labels through this accessor.
 */
internal fun getAspectRatioLabels(): List<String> = aspectRatioLabels

/**
 * Each entry pairs an upper-case key, written in the same form as the settings.sampleMethod.name
 * that the sampler field receives as its current value, with a display label.
 */
private val samplerOptions = listOf(
    SelectOption("DPM_PLUS_PLUS_2M", "DPM++ 2M", null),
    SelectOption("EULER_A", "Euler a", null),
    SelectOption("DPM_PLUS_PLUS_SDE_KARRAS", "DPM++ SDE", null),
    SelectOption("LCM", "LCM (Fast)", null),
    SelectOption("DDIM", "DDIM", null),
    SelectOption("EULER", "Euler", null)
)

/**
 * The keys here are in the same form as settings.upscalerId, which the upscaler field receives as
 * its current value.
 */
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
    // These colours are fetched here rather than passed in, unlike in ImageSettingsSheetContent.
    val colors = appColors()
    // The text holds partial input such as "7." that may not parse yet. When the caller produces a
    // new valueText, for example after a slider drag, the field is overwritten with it.
    var text by remember(valueText) { mutableStateOf(valueText) }

    // Padding comes after clip and background, so it insets the label and slider inside the
    // rounded card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20))
            .background(colors.surface)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // SpaceBetween pushes the label to the start and the fixed 140 dp value box to the end.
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
                // The local text is updated before the callback is invoked, so the field shows
                // exactly what was typed even when the parse in the callback fails and no value is
                // sent.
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
        // The slider position comes from value, not from the text field. Moving it reports raw
        // floats straight to onValueChange.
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

/**
 * The dialog's cards, top to bottom 10 dp apart (the compiled form is the pending ImageSettingsSheetContent.kt):
 * aspect ratio, negative prompt, sampling method, Karras noise, steps, CFG scale, denoise strength, seed, the CPU
 * resolution (CPU presets only), upscaler, auto upscale, and the reset pill.
 */
@Composable
fun ImageSettingsSheetContent(
    colors: AppUiColors,
    settings: ImageChatSettings,
    selectedPreset: DiffusionModelPreset,
    onResetToDefaults: () -> Unit,
    aspectRatioIndex: Int,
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
    onPreviewChange: ((Boolean) -> Unit)?
) {
    // This modifier is the shared card base. Each use chains its own padding after the background,
    // so that padding ends up inside the card.
    val card = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(colors.cardBackground)
    // Both switches share these colours: a green track when on, the field colour when off, and no
    // off-state border.
    val switchColors = SwitchDefaults.colors(
        checkedThumbColor = Color.White, checkedTrackColor = Color(0xFF34C759),
        uncheckedThumbColor = Color.White, uncheckedTrackColor = colors.fieldBackground, uncheckedBorderColor = Color.Transparent
    )
    // Title is local so it can reuse the colors parameter without having it passed in each time.
    @Composable
    fun Title(text: String, modifier: Modifier = Modifier) =
        Text(text, modifier, color = colors.text, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
    // Giving the title weight(1f) lets the control keep its own width at the end of the row, with
    // a 12 dp gap between them.
    @Composable
    fun SettingRow(title: String, control: @Composable () -> Unit) =
        Row(card.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Title(title, Modifier.weight(1f).padding(end = 12.dp))
            control()
        }
    // The negative-prompt field and the seed field both use this style. The seed field copies it
    // with end alignment.
    val fieldText = TextStyle(
        color = colors.text, fontSize = 14.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
    )
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(card.padding(horizontal = 16.dp, vertical = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Title(stringResource(R.string.image_settings_aspect_ratio))
            // The current tab comes from the caller's index. A tap converts the tab position into
            // a ratio through aspectRatios.
            SegmentedTabs(getAspectRatioLabels(), aspectRatioIndex, { onAspectRatioChange(aspectRatios[it]) })
        }
        Column(card.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Title(stringResource(R.string.image_settings_negative_prompt))
            Box(
                Modifier.fillMaxWidth().heightIn(min = 68.dp).clip(RoundedCornerShape(14.dp)).background(colors.fieldBackground)
                    .border(1.dp, colors.border, RoundedCornerShape(14.dp)).padding(12.dp)
            ) {
                // The field shows settings.negativePrompt, so typed text appears only after the
                // caller stores it back into the settings.
                BasicTextField(settings.negativePrompt, onNegativePromptChange, Modifier.fillMaxWidth(), textStyle = fieldText,
                    cursorBrush = SolidColor(colors.accent))
            }
        }
        SettingRow(stringResource(R.string.image_settings_sampling_method)) {
            // The 156 dp width matches the upscaler selector and the CPU resolution tabs, so the
            // controls line up.
            SelectField(settings.sampleMethod.name, samplerOptions, onSampleMethodChange, Modifier.width(156.dp))
        }
        SettingRow(stringResource(R.string.image_settings_karras_noise)) {
            Switch(settings.karrasSchedule, onKarrasScheduleChange, colors = switchColors)
        }
        // Typed text goes through toIntOrNull, so blank or fractional input such as "12.5" sends
        // nothing. The slider sends its float directly.
        NumericSettingRow(stringResource(R.string.image_settings_inference_steps), settings.steps.toFloat(), 1f..50f,
            settings.steps.toString(), onStepsChange) { text -> text.toIntOrNull()?.let { onStepsChange(it.toFloat()) } }
        // Whole CFG values drop the decimals; Locale.US keeps a dot on every device locale.
        val cfgText = if (settings.cfgScale % 1f == 0f) settings.cfgScale.toInt().toString() else String.format(Locale.US, "%.1f", settings.cfgScale)
        // For example, 7.0 shows "7" and 7.5 shows "7.5". Typed text is passed on only when
        // toFloatOrNull succeeds.
        NumericSettingRow(stringResource(R.string.image_settings_cfg_scale), settings.cfgScale, 1f..15f, cfgText, onCfgScaleChange) { text ->
            text.toFloatOrNull()?.let(onCfgScaleChange)
        }
        // Two decimals are always shown, so 0.5 displays as "0.50". Unparsable text sends nothing.
        NumericSettingRow(stringResource(R.string.image_settings_denoise_strength), settings.denoiseStrength, 0f..1f,
            String.format(Locale.US, "%.2f", settings.denoiseStrength), onDenoiseStrengthChange) { text -> text.toFloatOrNull()?.let(onDenoiseStrengthChange) }
        SettingRow(stringResource(R.string.image_settings_seed)) {
            Box(
                Modifier.width(140.dp).height(38.dp).clip(RoundedCornerShape(10.dp)).background(colors.fieldBackground).padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // A negative seed draws a random one: the field is empty over the "random" label.
                val seedText = if (settings.seed >= 0L) settings.seed.toString() else ""
                // The label is declared before the text field, so the field draws over it. Both
                // are end-aligned across the full width.
                if (seedText.isEmpty()) {
                    Text(stringResource(R.string.image_settings_random), Modifier.fillMaxWidth(), color = colors.text3, fontSize = 14.sp, textAlign = TextAlign.End)
                }
                // Blank or unparsable text, such as "12a", sends -1. That empties the field and
                // brings back the random label, and a typed negative number such as -5 shows the
                // same way.
                BasicTextField(seedText, { onSeedChange(it.toLongOrNull() ?: -1L) }, Modifier.fillMaxWidth(),
                    textStyle = fieldText.copy(textAlign = TextAlign.End), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true, cursorBrush = SolidColor(colors.accent))
            }
        }
        // The resolution row appears only when the selected preset has runOnCpu set.
        if (selectedPreset.runOnCpu) {
            SettingRow(stringResource(R.string.image_settings_quality_label)) {
                // 512 -> index 0, 384 -> index 1, anything else -> index 2 (256).
                val resolutions = listOf(512, 384, 256)
                Box(Modifier.width(156.dp)) {
                    // A tap sends the chosen resolution as a float, so tab 1 sends 384f. With a
                    // null onQualityChange the tap does nothing.
                    SegmentedTabs(resolutions.map { "${it}px" }, resolutions.indexOf(settings.cpuResolution).let { if (it < 0) 2 else it },
                        { onQualityChange?.invoke(resolutions[it].toFloat()) })
                }
            }
        }
        // With a null onUpscalerChange, picking an option reports nothing, and the field keeps
        // showing settings.upscalerId.
        SettingRow(stringResource(R.string.image_settings_upscaler_model)) {
            SelectField(settings.upscalerId, upscalerOptions, { onUpscalerChange?.invoke(it) }, Modifier.width(156.dp))
        }
        SettingRow(stringResource(R.string.image_settings_auto_upscale_label)) {
            // Material3's Switch with a null onCheckedChange cannot be toggled by the user. It
            // only shows settings.autoUpscale.
            Switch(settings.autoUpscale, onAutoUpscaleChange, colors = switchColors)
        }
        // One remembered source feeds both pressScale and clickable, so the shrink effect follows
        // the same presses that trigger the reset.
        val interactionSource = remember { MutableInteractionSource() }
        // The 4 dp top padding comes before clip and background, so the visible pill is 44 dp tall
        // with a gap above it. The 999 dp radius rounds both ends fully. The ripple is turned off
        // with a null indication, leaving the scale effect as the only press feedback.
        Box(
            Modifier.fillMaxWidth().height(48.dp).padding(top = 4.dp).pressScale(0.97f, interactionSource).clip(RoundedCornerShape(999.dp))
                .background(colors.fieldBackground).clickable(interactionSource, null, role = Role.Button, onClick = onResetToDefaults),
            contentAlignment = Alignment.Center
        ) {
            // The label only names the action. The reset itself is the caller's onResetToDefaults.
            Text(stringResource(R.string.btn_reset), color = colors.buttonText, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
