/*
 * Holds a fenced code block's language tag and body as one markdown block.
 */
package app.chat.ui

internal data class CodeFence(val language: String, val code: String) : MarkdownBlock()
