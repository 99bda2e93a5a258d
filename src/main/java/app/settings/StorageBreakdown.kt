/*
 * Two composables draw a storage breakdown from a list of StorageBreakdownItem values. One draws a
 * card with a total and a proportional bar, and the other a grouped list of rows. Both read each
 * item's colour and size, so when both get the same list, bar segments and rows match by colour.
 * Sizes are formatted with formatFileSize.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.groupedItemShape
import app.ui.models.formatFileSize
import com.veldafen.ai.R

// The data controls' storage summary and breakdown, written from PersonalityStorageContent's calls.

/** The storage summary: the app's total size over a bar split by what each of [items] takes. */
@Composable
fun StorageBreakdownItem(colors: AppUiColors, total: Long, items: List<StorageBreakdownItem>) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(colors.card).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.data_controls_storage_header), color = colors.textTertiary, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        // The headline shows total as passed in. It is not summed from items, so the bar's split
        // and this figure come from separate values.
        Text(formatFileSize(total), color = colors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // The 8dp track shows in chipBackground wherever no segment covers it, which is the whole
        // bar when the list is empty or every size is zero.
        Row(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(999.dp)).background(colors.chipBackground)) {
            // Items of zero or fewer bytes are skipped, since a weight must be positive. Each
            // remaining segment gets a width in proportion to its size: items of 300 MB and 100 MB
            // split the bar 75% and 25%.
            items.filter { it.sizeBytes > 0L }.forEach { item ->
                Box(Modifier.weight(item.sizeBytes.toFloat()).height(8.dp).background(item.color))
            }
        }
    }
}

/** One row per item: its colour, label and size. */
@Composable
fun StorageBreakdownRows(colors: AppUiColors, items: List<StorageBreakdownItem>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        items.forEachIndexed { index, item ->
            Row(
                Modifier.fillMaxWidth().clip(groupedItemShape(index, items.size, 22.dp, 8.dp)).background(colors.card)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(10.dp).clip(CircleShape).background(item.color))
                // weight(1f) lets the label fill the space between the dot and the size, which
                // pushes the size to the row's right end.
                Text(item.label, Modifier.weight(1f), color = colors.textPrimary, fontSize = 15.sp)
                Text(formatFileSize(item.sizeBytes), color = colors.textTertiary, fontSize = 14.sp)
            }
        }
    }
}
