/*
 * Renders a fixed-width attachment menu with three entries, for a document, an image and the
 * camera, each wired to its own click callback. The enabled flag gates only the image and camera
 * entries. The document entry keeps the item's default. It is declared on AnimatedVisibilityScope,
 * so it can only be called inside an animated visibility block.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.AttachmentMenuItem
import app.theme.AppUiColors
import com.veldafen.ai.R

@Composable
fun AnimatedVisibilityScope.AttachmentMenuContent(
    backgroundColor: Color,
    theme: AppUiColors,
    onDocumentClick: () -> Unit,
    enabled: Boolean,
    onImageClick: () -> Unit,
    onCameraClick: () -> Unit,
) {
    // The column is clipped to a 16dp rounded shape first, so the rectangular background fill
    // takes the rounded outline. The border uses the same radius to match it.
    Column(
        modifier = Modifier
            .width(180.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(backgroundColor, RectangleShape)
            .border(1.dp, theme.border, RoundedCornerShape(16.dp))
            .padding(4.dp),
    ) {
        // The document entry keeps the item's default enabled state.
        AttachmentMenuItem(R.drawable.ic_lucide_file_text, stringResource(R.string.chat_composer_document), onClick = onDocumentClick)
        val imageLabel = stringResource(R.string.chat_composer_image)
        // Image and camera both receive the same enabled value, so they turn on and off together.
        AttachmentMenuItem(R.drawable.ic_lucide_image, imageLabel, enabled, onImageClick)
        AttachmentMenuItem(R.drawable.ic_lucide_camera, stringResource(R.string.chat_composer_camera), enabled, onCameraClick)
    }
}
