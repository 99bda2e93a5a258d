package k9

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.presentation.chat.ChatViewModel

/** The plugin sheet's change row over the colour preview (PluginSheetRenderer kind 0): it closes the sheet, then [onChangePlugin] opens the plugins. */
@Composable
fun ChangePluginSheet(viewModel: ChatViewModel, onDismiss: () -> Unit, onChangePlugin: () -> Unit) {
    TextButton(onClick = { onDismiss(); onChangePlugin() }) {
        Text(stringResource(R.string.chat_change_plugin), color = appColors().accent)
    }
}
