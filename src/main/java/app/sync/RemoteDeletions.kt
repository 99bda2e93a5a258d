/*
 * Groups sets of ids for chats, saved items, plugins and notebooks under deletions.
 */
package app.sync

data class RemoteDeletions(
    val chatIds: Set<String>,
    val savedIds: Set<String>,
    val pluginIds: Set<String>,
    val notebookIds: Set<String>
)
