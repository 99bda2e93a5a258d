package app.chat.ui

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ImageStorageManager

@Composable
fun showImageDetail(
    visible: Boolean,
    path: String?,
    caption: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    onDownload: ((String) -> Unit)?,
    isUpscaling: Boolean,
) {
    val context = LocalContext.current
    val colors = appUiColors()
    // Last path and caption seen, used while the current ones are null
    var lastPath by remember { mutableStateOf<String?>(null) }
    var lastCaption by remember { mutableStateOf<String?>(null) }
    // Keeps the last non-null path and caption, so the dialog still shows them after the caller
    // passes null.
    LaunchedEffect(path, caption) {
        if (path != null) lastPath = path
        if (caption != null) lastCaption = caption
    }
    val imagePath = path ?: lastPath
    val imageCaption = caption ?: lastCaption
    // Resolved again only when the effective path changes. A null or blank path gives no file.
    val file = remember(imagePath) {
        val p = imagePath
        if (p.isNullOrBlank()) null else ImageStorageManager.resolveFile(context, p)
    }
    val bitmap = remember(file) {
        file?.let {
            // A missing or undecodable file, or any exception while decoding, leaves the bitmap
            // null.
            runCatching { BitmapFactory.decodeFile(it.absolutePath)?.asImageBitmap() }.getOrNull()
        }
    }
    DetailDialog(
        visible = visible,
        onDismiss = onDismiss,
        title = stringResource(R.string.image_detail_title)
    ) {
        ImageDialogContent(
            colors,
            imageCaption,
            bitmap,
            imagePath,
            context,
            onSave,
            onDismiss,
            onDownload,
            isUpscaling
        )
    }
}
