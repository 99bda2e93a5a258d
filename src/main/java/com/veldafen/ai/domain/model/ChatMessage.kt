package com.veldafen.ai.domain.model

/**
 * Represents a message in a conversation.
 *
 * @property id Unique message identifier
 *
 * @property role Who authored this message
 *
 * @property content Text content of the message
 *
 * @property imagePath Optional local path to an associated image
 *
 * @property documentPath Optional local path to an associated document
 *
 * @property documentName Display label for the attached document
 *
 * @property thinkingContent Optional internal reasoning text
 *
 * @property timestamp Time of message creation (System.currentTimeMillis)
 *
 * @property tokenCount Approximate token count of [content], if known
 *
 * @property elapsedMs Time in milliseconds taken to produce this response,
 *   if known
 *
 * @property ttftMs Time to first token in milliseconds, if known
 */
data class ChatMessage(
    val id: String,
    val role: MessageRole,
    val content: String,
    val imagePath: String? = null,
    val documentPath: String? = null,
    val documentName: String? = null,
    val thinkingContent: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val tokenCount: Int? = null,
    val elapsedMs: Long? = null,
    val ttftMs: Long? = null
)
