/*
 * Supplies the decoration for the negative prompt text field, receiving the field's own editable
 * content as a composable argument. Each composition reads uiState.negativePrompt to decide
 * whether the placeholder appears, and the colors object supplies its tint.
 */
package com.veldafen.ai.presentation.image

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import com.veldafen.ai.R

// Decoration of the negative prompt field: a layout node that shows the
// placeholder while the prompt is empty, followed by the inner text field.
internal class NegativePromptFieldLambda(
    private val uiState: ImageGeneratorUiState,
    private val colors: AppUiColors,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(inner: @Composable () -> Unit) {
        // Box stacks its children at the same top-start position, so the placeholder and the
        // editable field overlap instead of sitting one after the other.
        Box(Modifier.fillMaxWidth()) {
            // Any character, even a single space, makes the prompt non-empty and hides the
            // placeholder.
            if (uiState.negativePrompt.isEmpty()) {
                // The style turns off font padding and trims line height above and below, so the
                // placeholder takes no extra vertical space.
                Text(
                    stringResource(R.string.image_settings_negative_prompt_placeholder),
                    color = colors.text3,
                    fontSize = 14.sp,
                    style = TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
                    ),
                )
            }
            // The inner field must be emitted for typed text to appear; placed last, it draws
            // above the placeholder.
            inner()
        }
    }
}
