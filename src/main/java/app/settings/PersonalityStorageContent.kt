package app.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.appearance.ComposeContentLambda
import app.chat.ui.ScreenContentLambda
import app.theme.AppUiColors

/**
 * Adds the storage screen's three list rows as a lambda over LazyListScope. Rows appear in the
 * order added here.
 */
class PersonalityStorageContent(
    val state: AppUiColors,
    val storageTotal: Long,
    val storageItems: List<LegalSection>,
    val deleteTargets: List<GeneratedTheme>,
    val confirmDelete: MutableState<Boolean?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Fixed keys must stay distinct within the list. They keep each row's state tied to its
        // row across recompositions.
        lazyListScope.item(key = "storage_hero") {
            StorageBreakdownItem(state, storageTotal, storageItems)
            return@item
        }
        lazyListScope.item(key = "storage_breakdown") {
            ComposeContentLambda(state, 13, storageItems)
            return@item
        }
        lazyListScope.item(key = "delete_data_section") {
            ScreenContentLambda(
                state,
                deleteTargets,
                confirmDelete,
                13
            )
            return@item
        }
    }
}
