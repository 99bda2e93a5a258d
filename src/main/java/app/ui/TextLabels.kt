package app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** A label line in [color] (the theme's label style); ComposableInvoker's kind 0. */
@Composable
fun LabelText(modifier: Modifier, label: String, color: Color) {
    Text(label, modifier, color, style = MaterialTheme.typography.labelMedium)
}

/** A caption line in [color] (the theme's small body style); ComposableInvoker's other kinds. */
@Composable
fun CaptionText(modifier: Modifier, label: String, color: Color) {
    Text(label, modifier, color, style = MaterialTheme.typography.bodySmall)
}
