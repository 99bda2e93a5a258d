package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.ActionLambda
import app.theme.appColors
import com.veldafen.ai.domain.model.SubscriptionTier
import kotlin.math.log2

/** The device settings' slider cards (context size gated by the tier, batch sizes, CPU threads). */
object SettingSliders {

    /** A labelled slider over [range]; [valueText] formats the value shown beside the label. */
    @Composable
    fun settingSlider(
        label: String,
        value: Float,
        onValueChange: (Float) -> Unit,
        range: ClosedFloatingPointRange<Float>,
        modifier: Modifier = Modifier,
        enabled: Boolean,
        color: Color,
        shape: Shape,
        valueText: (Float) -> String,
    ) {
        SliderCard(label, valueText(value), modifier, shape) {
            Slider(value, onValueChange, enabled = enabled, valueRange = range, colors = sliderColors(color))
        }
    }

    /**
     * The context-size slider: its position maps to 512..131072 tokens on a log scale ([ActionLambda] kind 0),
     * capped at the tier's maxContextTokens; a drag past the cap also calls [onGate] with the tier.
     */
    @Composable
    fun tierGatedSlider(
        value: Float,
        onValueChange: (Float) -> Unit,
        tier: SubscriptionTier,
        modifier: Modifier = Modifier,
        label: String,
        enabled: Boolean,
        color: Color,
        shape: Shape,
        onGate: (Any?) -> Unit,
    ) {
        val cap = tier.maxContextTokens.toFloat()
        val toTokens = remember(cap, onValueChange) { ActionLambda(cap, onValueChange, 0) }
        SliderCard(label, value.toInt().toString(), modifier, shape) {
            Slider(
                positionOf(value),
                { position -> if (position > positionOf(cap)) onGate(tier); toTokens(position) },
                enabled = enabled,
                colors = sliderColors(color),
            )
        }
    }

    /** The slider position (0..1) of a token count: the inverse of ActionLambda kind 0's three segments. */
    private fun positionOf(tokens: Float): Float {
        val exp = log2(tokens.coerceIn(512f, 131072f))
        val position = when {
            exp <= 12f -> (exp - 9f) / 3f / 3f
            exp <= 15f -> 1f / 3f + (exp - 12f) / 3f / 3f
            else -> 2f / 3f + (exp - 15f) / 2f / 3f
        }
        return position.coerceIn(0f, 1f)
    }

    @Composable
    private fun sliderColors(color: Color) = SliderDefaults.colors(thumbColor = color, activeTrackColor = color)

    @Composable
    private fun SliderCard(label: String, valueText: String, modifier: Modifier, shape: Shape, slider: @Composable () -> Unit) {
        val colors = appColors()
        Column(
            modifier.fillMaxWidth().clip(shape).background(colors.surface).padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(label, color = colors.text, fontSize = 15.sp)
                Text(valueText, color = colors.text2, fontSize = 14.sp)
            }
            slider()
        }
    }
}
