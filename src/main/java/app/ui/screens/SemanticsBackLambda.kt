/*
 * Semantics block that BackButton passes to Modifier.semantics, giving the node the "Back"
 * description and the Button role for accessibility services.
 */
package app.ui.screens

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

/**
 * Marks a node as a button described as "Back".
 */
class SemanticsBackLambda : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "Back"
        receiver.role = Role.Button
    }
}
