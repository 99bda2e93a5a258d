/*
 * Supplies the body of a lazy list for the storage screen as a reusable function object. It emits
 * a summary item, a per-category breakdown and a delete section, always in that order, with fixed
 * keys. `confirmDelete` is the shared state handed to the delete section.
 */
package app.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.chat.ui.DataDeleteSectionsList
import app.theme.AppUiColors

/**
 * Implements `(LazyListScope) -> Unit`, so an instance can be passed wherever lazy-list content is
 * expected.
 */
internal class PersonalityStorageContent(
    val colors: AppUiColors,
    val storageTotal: Long,
    val storageItems: List<StorageBreakdownItem>,
    val deleteTargets: List<DeleteOptionItem>,
    val confirmDelete: MutableState<Any?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Fixed keys let the lazy list keep each item's state across data changes.
        lazyListScope.item(key = "storage_hero") {
            StorageBreakdownItem(colors, storageTotal, storageItems)
            return@item
        }
        lazyListScope.item(key = "storage_breakdown") {
            StorageBreakdownRows(colors, storageItems)
            return@item
        }
        lazyListScope.item(key = "delete_data_section") {
            DataDeleteSectionsList(confirmDelete, colors, deleteTargets)
            return@item
        }
    }
}
