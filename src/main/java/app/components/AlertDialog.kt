package app.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.components.AppBottomSheet

/** The titled sheet of the first commit's dialogs (ImageSettingsDialog): [content] scrolls under [title]; nothing shows while not [visible]. */
@Composable
fun AlertDialog(visible: Boolean, onDismiss: () -> Unit, title: String, content: @Composable ColumnScope.() -> Unit) {
    AppBottomSheet(visible, onDismiss, title) {
        Column(Modifier.verticalScroll(rememberScrollState()), content = content)
    }
}
