/*
 * Serializable note body; a missing color decodes as "default", and any use of color raises a
 * compile warning.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.Serializable

@Serializable
internal data class EncryptedNotebookNoteContent(
    val content: String,
    @Deprecated("Moved to SyncedNotebookNoteDto", level = DeprecationLevel.WARNING) val color: String = "default",
)
