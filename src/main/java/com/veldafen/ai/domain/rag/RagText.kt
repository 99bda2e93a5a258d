package com.veldafen.ai.domain.rag

private val markdownHeading = Regex("^#{1,6}\\s+\\S.*")

/** Characters of a flushed chunk carried into the next one. */
private const val OVERLAP_CHARS = 150

/** A Markdown heading line ("# Title" .. "###### Title"). */
internal fun isHeading(line: String): Boolean = markdownHeading.matches(line)

/** The heading of the text's opening section: its first line when that is a heading, else null. */
internal fun defaultHeading(text: String): String? {
    val firstLine = text.lineSequence().firstOrNull { it.isNotBlank() }?.trim() ?: return null
    return if (isHeading(firstLine)) firstLine.trimStart('#').trim().take(80) else null
}

/**
 * The end of [text] that the next chunk repeats: the last [OVERLAP_CHARS] characters from a word
 * start on; empty for a text of no more than twice that length.
 */
internal fun overlapTail(text: String): String {
    if (text.length <= OVERLAP_CHARS * 2) return ""
    val tail = text.takeLast(OVERLAP_CHARS)
    val wordStart = tail.indexOfFirst { it.isWhitespace() }
    return (if (wordStart >= 0) tail.substring(wordStart + 1) else tail).trim()
}
