/*
 * Adds a document import to the chat view model that runs in viewModelScope. On success it stores
 * the imported attachment as the pending document and passes its text to syncDocumentContext. On
 * failure it stores an error message. Both outcomes clear isImportingDocument.
 */
package app.chat.ui

import androidx.lifecycle.viewModelScope
import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal fun ChatViewModel.importDocument(source: String, oldAttachment: DocumentAttachment? = null) {
    viewModelScope.launch {
        // Capture documentAttachmentStore reference locally
        val documentAttachmentStore = documentAttachmentStore
        documentAttachmentStore.import(source)
            .onSuccess { imported ->
                val oldPath = oldAttachment?.textPath
                val newPath = imported.attachment.textPath
                // The old attachment is removed only when one exists and its text path differs
                // from the new one, so a re-import to the same path keeps the file. Removal runs
                // as a child coroutine on the IO dispatcher, without delaying the state update.
                if (oldAttachment != null && oldPath != newPath) {
                    launch(Dispatchers.IO) {
                        removeDocumentAttachment(oldAttachment)
                    }
                }
                _uiState.update { it.copy(pendingDocument = imported.attachment, isImportingDocument = false) }
                syncDocumentContext(imported.text)
            }
            .onFailure { throwable ->
                _uiState.update { it.copy(error = throwable.message ?: "The selected document could not be read.", isImportingDocument = false) }
            }
    }
}
