/*
 * A composable lambda object that shows a string value as an image, with a callback and a
 * modifier. kind 0 selects ImageAttachmentPreview and any other kind selects ImageThumbnail;
 * changed is ignored.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.util2.UiHelpers

class ComposableSlotWrapper(
    private val value: String,
    private val other: () -> Unit,
    private val modifier: Modifier,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> UiHelpers.ImageAttachmentPreview(value, other, modifier)
            else -> UiHelpers.ImageThumbnail(value, other, modifier)
        }
    }
}
