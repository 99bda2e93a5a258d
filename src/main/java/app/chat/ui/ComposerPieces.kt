/*
 * Renders pieces of the chat composer: a spinner sized in dp, the preview of a pending image and
 * document with their remove buttons, and the right-hand action row. ComposerRightActions holds
 * every composer callback and is invoked inside AnimatedContent with a string key naming the
 * composer's state. Each state therefore shows only its own buttons, while sharing the plugin
 * label and settings gear logic.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.theme.appColors
import app.ui.components.AppIconButton
import app.ui.components.LoadingSpinner
import app.ui.util2.ImageThumbnail
import app.ui.util2.pluginName
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.domain.model.Plugin

/** A [size] dp spinner in [color]. */
@Composable
fun LoadingIndicator(size: Int, color: Color) = LoadingSpinner(size = size.dp, color = color)

/** The composer's pending image and document, each with its remove button. */
@Composable
fun ComposerAttachmentPreview(
    imagePath: String?,
    onRemoveImage: () -> Unit,
    document: DocumentAttachment?,
    onRemoveDocument: () -> Unit,
) {
    val colors = appColors()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each attachment shows only when present; with neither, the column is empty.
        if (imagePath != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The thumbnail ignores taps; only ✕ removes the image.
                ImageThumbnail(imagePath = imagePath, onClick = {})
                TextButton(onClick = onRemoveImage) { Text("✕", color = colors.text2) }
            }
        }
        if (document != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill false lets a long name shrink so the ✕ keeps its room, while a
                // short name keeps its own width.
                Text(document.name, color = colors.text, fontSize = 13.sp, modifier = Modifier.weight(1f, fill = false))
                TextButton(onClick = onRemoveDocument) { Text("✕", color = colors.text2) }
            }
        }
    }
}

/**
 * The composer's right-hand buttons for its [invoke] key: "stop", "send" / "imagine_send" (Imagine also
 * has its settings), "imagine_idle" (the settings), "ask_idle" (the plugin, dictation and the voice
 * conversation). [onModelPicker] and [onManagePlugins] come with the composer's call; no button here uses them.
 */
class ComposerRightActions(
    val colors: AppUiColors,
    val onSend: () -> Unit,
    val onModelPicker: () -> Unit,
    val onStop: () -> Unit,
    val onDictate: () -> Unit,
    val onVoiceConversation: () -> Unit,
    val plugin: Plugin?,
    val onPluginClick: () -> Unit,
    val onImageSettings: () -> Unit,
    val onManagePlugins: () -> Unit,
) {
    /**
     * Holds no state of its own; what it shows depends only on the key and on the plugin given at
     * construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, key: String) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys starting with "imagine" lead with the settings gear. Any other key except
            // "stop" leads with the active plugin's emoji, or its name when it has none. Example:
            // "ask_idle" with a plugin shows the plugin, then both microphone buttons.
            if (key.startsWith("imagine")) {
                AppIconButton(onClick = onImageSettings, contentDescription = stringResource(R.string.image_settings_title)) {
                    Icon(painterResource(R.drawable.ic_lucide_settings), null, Modifier.size(18.dp), tint = colors.iconTint)
                }
            } else if (plugin != null && key != "stop") {
                Text(plugin.emoji ?: pluginName(plugin), color = colors.text, modifier = Modifier.clickable(onClick = onPluginClick))
            }
            // Keys not matched here, such as "imagine_idle", show only the leading element, which
            // in Imagine is the gear.
            when (key) {
                "stop" -> AppIconButton(onClick = onStop, contentDescription = stringResource(R.string.chat_stop)) {
                    Icon(painterResource(R.drawable.ic_lucide_x), null, Modifier.size(16.dp), tint = colors.iconTint)
                }
                "send", "imagine_send" -> AppIconButton(onClick = onSend, contentDescription = stringResource(R.string.chat_send)) {
                    // Rotating the left arrow 90° clockwise points it up.
                    Icon(painterResource(R.drawable.ic_lucide_arrow_left), null, Modifier.size(18.dp).rotate(90f), tint = colors.iconTint)
                }
                "ask_idle" -> {
                    // Dictation and the voice conversation share one microphone icon and differ
                    // only by tint: plain for dictation, accent for the conversation.
                    AppIconButton(onClick = onDictate, contentDescription = stringResource(R.string.chat_dictate)) {
                        Icon(painterResource(R.drawable.ic_lucide_mic), null, Modifier.size(18.dp), tint = colors.iconTint)
                    }
                    AppIconButton(onClick = onVoiceConversation, contentDescription = stringResource(R.string.voice_conversation)) {
                        Icon(painterResource(R.drawable.ic_lucide_mic), null, Modifier.size(18.dp), tint = colors.accent)
                    }
                }
            }
        }
    }
}
