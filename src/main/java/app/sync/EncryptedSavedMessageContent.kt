/*
 * Holds a saved message's text, optional thinking text and save time, serialized by a hand-written
 * serializer.
 */
package app.sync

import kotlinx.serialization.Serializable

@Serializable(with = EncryptedSavedMessageContentSerializer::class)
data class EncryptedSavedMessageContent(
    val content: String,
    val thinkingContent: String? = null,
    val savedAt: Long
)
