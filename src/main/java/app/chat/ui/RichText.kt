/*
 * Wraps a string of content as one kind of MarkdownBlock.
 */
package app.chat.ui

data class RichText(val content: String) : MarkdownBlock()
