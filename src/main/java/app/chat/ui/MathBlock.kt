/*
 * A MarkdownBlock that holds a single math expression as its latex text.
 */
package app.chat.ui

data class MathBlock(
    val latex: String,
) : MarkdownBlock()
