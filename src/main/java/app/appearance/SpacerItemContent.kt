/*
 * A fixed 14dp vertical gap. As a LazyItemScope extension, it can only be called inside a lazy
 * list item.
 */
package app.appearance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.SpacerItemContent() {
    Spacer(modifier = Modifier.height(14.dp))
}
