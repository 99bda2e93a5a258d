/*
 * Lays out an optional accent-coloured label above a text field that the caller fully controls.
 * Each edit goes to onValueChange, and the field shows only the value that is passed back in. The
 * placeholder is drawn by the decoration box rather than by the field itself.
 */
package app.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The composer's text field: [placeholder] in [placeholderColor] while [value] is empty, the cursor in
 * [accentColor], at most six lines before it scrolls; [actionLabel] (image mode) shows above the text.
 */
@Composable
fun ChatComposerInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    textColor: Color,
    placeholderColor: Color,
    accentColor: Color,
    enabled: Boolean,
    actionLabel: String? = null,
    modifier: Modifier = Modifier,
) {
    // One style serves both the typed text and the placeholder. The placeholder copies it with
    // only the colour changed, so both share the 16 sp size and 22 sp line height.
    val style = TextStyle(color = textColor, fontSize = 16.sp, lineHeight = 22.sp)
    // The caller's modifier comes first, so full width and the 14 dp side padding are applied on
    // top of it.
    Column(modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
        if (actionLabel != null) {
            Text(actionLabel, color = accentColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // heightIn keeps the field at least 40 dp tall, and maxLines caps its growth at six lines.
        // When disabled, the field takes no input but still shows value.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp).padding(vertical = 8.dp),
            enabled = enabled,
            textStyle = style,
            maxLines = 6,
            cursorBrush = SolidColor(accentColor),
            decorationBox = { inner ->
                Box {
                    // This checks the value passed in, so the placeholder disappears only once the
                    // caller passes back a non-empty value.
                    if (value.isEmpty()) Text(placeholder, style = style.copy(color = placeholderColor))
                    // inner is called after the placeholder so that typed text draws above it. It
                    // is called just once, as a decoration box must.
                    inner()
                }
            },
        )
    }
}
