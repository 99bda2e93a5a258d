package app.notebook.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every call emits the same content and never reads the item scope, so one shared object serves
 * all uses: a 24dp gap as its own lazy list item.
 */
object SpacerItemContent {
    @Composable
    operator fun invoke() {
        Spacer(Modifier.height(24.dp))
    }
}
