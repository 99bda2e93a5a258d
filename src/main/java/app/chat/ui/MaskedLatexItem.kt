/*
 * Holds one LaTeX entry: an id, optional raw text and the latex.
 */
package app.chat.ui

data class MaskedLatexItem(val id: Int, val rawText: String?, val latex: String)
