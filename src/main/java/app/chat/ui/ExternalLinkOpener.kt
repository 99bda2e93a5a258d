package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The members the settings pieces call on it (CloudItemComposable). */
object ExternalLinkOpener {

    /** A settings row: [label], [subtitle], [hint] and the [min]..[max] range; a tap runs [content]. */
    @Composable
    fun cloudItem(label: String, subtitle: String, hint: String, min: Long, max: Long, content: () -> Unit) {
        Column(Modifier.fillMaxWidth().clickable(onClick = content).padding(16.dp)) {
            Text(label)
            Text(subtitle)
            Text("$hint ($min–$max)")
        }
    }
}
