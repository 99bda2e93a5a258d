/*
 * Holds a document's name and path as a value; equality compares both.
 */
package app.chat.ui

data class DocumentRef(val name: String, val path: String)
