/*
 * Holds the chat composer's text, flags, attachment, plugin and callbacks as fixed fields and,
 * when invoked during composition, forwards all of them to BoundaryClassifier.ChatComposer in
 * constructor order. Nothing here reads or changes the values, so every invocation passes the same
 * values it was built with, and showing changed text or flags needs a new instance.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.cache.BoundaryClassifier
import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.domain.model.Plugin

class ChatComposerLambda(
    private val text: String,
    private val onTextChange: (String) -> Unit,
    private val onSend: () -> Unit,
    private val hint: String,
    private val onAttach: () -> Unit,
    private val isEnabled: Boolean,
    private val onVoice: () -> Unit,
    private val onCamera: () -> Unit,
    private val onPlugin: () -> Unit,
    private val onStop: () -> Unit,
    private val fileName: String,
    private val attachment: DocumentAttachment,
    private val onRemoveAttachment: () -> Unit,
    private val onOpenFile: () -> Unit,
    private val onCopy: () -> Unit,
    private val onRegenerate: () -> Unit,
    private val messageId: String,
    private val isStreaming: Boolean,
    private val canEdit: Boolean,
    private val showTools: Boolean,
    private val showSources: Boolean,
    private val onSelect: () -> Unit,
    private val isRecording: Boolean,
    private val isSearching: Boolean,
    private val onDismiss: () -> Unit,
    private val allowImages: Boolean,
    private val scale: Float,
    private val onLongPress: () -> Unit,
    private val onDelete: () -> Unit,
    private val onShare: () -> Unit,
    private val plugin: Plugin,
    private val onEditor: () -> Unit,
    private val onSubmit: () -> Unit,
    private val colors: Modifier,
) {
    @Composable
    operator fun invoke() {
        // The order must track ChatComposer's parameters exactly, because many neighbours share a
        // type: seventeen () -> Unit callbacks, eight Booleans and four Strings. Swapping two of
        // the same type still compiles but wires the wrong callback or flag.
        BoundaryClassifier.ChatComposer(
            text, onTextChange, onSend, hint, onAttach, isEnabled, onVoice, onCamera, onPlugin,
            onStop, fileName, attachment, onRemoveAttachment, onOpenFile, onCopy, onRegenerate,
            messageId, isStreaming, canEdit, showTools, showSources, onSelect, isRecording,
            isSearching, onDismiss, allowImages, scale, onLongPress, onDelete, onShare, plugin,
            onEditor, onSubmit, colors
        )
    }
}
