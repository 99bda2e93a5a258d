package app.settings

/**
 * Immutable description of one delete choice: its label, confirmation text and action to run.
 */
internal data class DeleteOptionItem(
    val id: String,
    val label: String,
    val confirmMessage: String,
    val onExecute: () -> Unit,
)
