/*
 * Imports a document through the view model's document store and handles the result. On success,
 * the attachment becomes a new notebook source with a random id and the current time, and it is
 * added before the uploading flag is cleared. On failure, the flag is cleared and an error message
 * is stored.
 */
package app.notebook.ui

import com.veldafen.ai.domain.model.NotebookSource
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import kotlinx.coroutines.flow.update
import java.util.UUID

/**
 * Imports a document and adds it as a source of the notebook, or records the upload error.
 */
suspend fun NotebookDetailViewModel.importDocument(uriString: String, notebookId: String) {
    val result = documentStore.import(uriString)
    result
        .onSuccess { imported ->
            val newSource = NotebookSource(
                UUID.randomUUID().toString(),
                imported.attachment.name,
                imported.attachment.textPath,
                imported.attachment.charCount,
                imported.attachment.pageCount,
                System.currentTimeMillis(),
            )
            notebookRepo.addSource(notebookId, newSource)
            _uiState.update { it.copy(isUploadingSource = false) }
        }
        .onFailure { err ->
            _uiState.update {
                // Uses the fixed text when the error has no localized message.
                it.copy(
                    isUploadingSource = false,
                    uploadError = err.localizedMessage ?: "Failed to upload document",
                )
            }
        }
}
