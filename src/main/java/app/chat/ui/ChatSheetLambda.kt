/*
 * Keeps the selection sheet's arguments so that each run with a composer calls
 * Dimension.SelectionSheet again with the same expanded flag, items, title and callbacks.
 */
package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ui.compose.Dimension

// Restart lambda that runs the selection sheet composable again when its scope recomposes
class ChatSheetLambda(
    private val expanded: Boolean,
    private val onDismiss: () -> Unit,
    private val items: List<Any?>,
    private val title: String,
    private val onSelect: (Any?) -> Unit,
    private val onEdit: () -> Unit,
    private val onDelete: () -> Unit,
    changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        // The stored values go in the order the sheet expects, followed by the composer that this
        // run received.
        Dimension.SelectionSheet(
            expanded,
            onDismiss,
            items,
            title,
            onSelect,
            onEdit,
            onDelete,
            composer,
            updateChangedFlags(49),
        )
    }
}
