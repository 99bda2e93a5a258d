/*
 * Shows a stored image in a full-screen black dialog with its caption and Close, Upscale and Save
 * actions. showImageDetail resolves the path to a file through ImageStorageManager, decodes it to
 * a bitmap, and passes both into ImageDialogContent inside DetailDialog. It keeps the last
 * non-null path and caption, so the dialog still has content when the caller passes null.
 */
package app.chat.ui

import android.graphics.BitmapFactory
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.AppUiColors
import app.theme.appColors
import app.ui.components.LoadingSpinner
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
    onUpscale: ((String) -> Unit)?,
    isUpscaling: Boolean,
) {
    val context = LocalContext.current
    val colors = appColors()
    // Last path and caption seen, used while the current ones are null
    var lastPath by remember { mutableStateOf<String?>(null) }
    var lastCaption by remember { mutableStateOf<String?>(null) }
    // The effect runs after composition, so the fallback values lag one frame behind. This is
    // harmless because the current path and caption are used directly whenever they are non-null.
    LaunchedEffect(path, caption) {
        if (path != null) lastPath = path
        if (caption != null) lastCaption = caption
    }
    // Example: path "a.png" followed by null still gives imagePath "a.png" from lastPath. A path
    // that is null from the start leaves imagePath null, so no file is resolved.
    val imagePath = path ?: lastPath
    val imageCaption = caption ?: lastCaption
    // Keyed on the path, so the file is resolved and the bitmap decoded again only when the path
    // changes.
    val file = remember(imagePath) {
        val p = imagePath
        if (p.isNullOrBlank()) null else ImageStorageManager.resolveFile(context, p)
    }
    // Decoding runs synchronously during composition. A null result, or any exception, leaves
    // bitmap null, and the content then shows a spinner in its place.
    val bitmap = remember(file) {
        file?.let {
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
            onUpscale,
            isUpscaling
        )
    }
}

/** A full-screen dark dialog under [title], shown while [visible]. */
@Composable
fun DetailDialog(visible: Boolean, onDismiss: () -> Unit, title: String, content: @Composable ColumnScope.() -> Unit) {
    // Returning before Dialog is called removes the dialog window from composition entirely,
    // rather than hiding its content.
    if (!visible) return
    // usePlatformDefaultWidth = false lets the black column fill the whole screen instead of the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, color = Color.White, fontSize = 15.sp)
            content()
        }
    }
}

/**
 * The image (a spinner until it is decoded), its caption, and Close, Upscale ([onUpscale], offered
 * unless the image is already upscaled or is being upscaled) and Save.
 */
@Composable
fun ColumnScope.ImageDialogContent(
    colors: AppUiColors,
    caption: String?,
    bitmap: ImageBitmap?,
    path: String?,
    context: Context,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
    onUpscale: ((String) -> Unit)?,
    isUpscaling: Boolean,
) {
    // Weight 1 gives the image area all the height left after the title, caption and button row.
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
        if (bitmap != null) Image(bitmap, caption, Modifier.fillMaxWidth(), contentScale = ContentScale.Fit)
        else LoadingSpinner(size = 28.dp, color = Color.White)
    }
    if (!caption.isNullOrBlank()) Text(caption, color = Color.White, fontSize = 13.sp, maxLines = 3)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onDismiss) { Text(context.getString(R.string.close), color = Color.White) }
        Spacer(Modifier.weight(1f))
        // Without a path, only Close is shown. While upscaling, a small spinner takes the Upscale
        // button's place. Upscale is also hidden when there is no callback or the path already
        // contains "_upscaled". Save is shown whenever there is a path.
        if (path != null) {
            if (isUpscaling) LoadingSpinner(size = 16.dp, color = Color.White)
            else if (onUpscale != null && !path.contains("_upscaled")) TextButton(onClick = { onUpscale(path) }) {
                Text(stringResource(R.string.image_detail_upscale_btn), color = Color.White)
            }
            TextButton(onClick = { onSave(path) }) { Text(stringResource(R.string.btn_save), color = Color.White) }
        }
    }
}
