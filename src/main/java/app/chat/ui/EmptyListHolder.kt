/*
 * Holds one shared, read-only empty list of nullable items.
 */
package app.chat.ui

object EmptyListHolder {
    val items: List<Any?> = emptyList()
}
