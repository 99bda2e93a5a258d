package app.sync

import kotlinx.serialization.Serializable

/**
 * Element order and optional flags come from the hand-written serializer, so changes must be
 * mirrored there.
 */
@Serializable(with = EncryptedNotebookSourceContentSerializer::class)
internal data class EncryptedNotebookSourceContent(
    val name: String,
    val charCount: Int,
    val pageCount: Int? = null,
    val addedAt: Long,
    val compressedTextBase64: String,
)
