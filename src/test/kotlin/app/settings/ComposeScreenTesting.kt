/*
 * Robolectric helpers that host a composable in a ComponentActivity and work it through the
 * Compose semantics tree. showScreen sets the content inside the light AppTheme. nodes walks the
 * decor view for each Compose root and flattens its unmerged semantics tree. texts and tap read
 * and act on those nodes, and tap waits through awaitMain before returning.
 */
package app.settings

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.theme.AppTheme
import com.veldafen.ai.presentation.settings.awaitMain
import org.robolectric.Robolectric

/** An activity showing [content] in the app theme, composed. */
internal fun showScreen(content: @Composable () -> Unit): ComponentActivity =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { activity ->
        activity.setContent { AppTheme(dark = false) { content() } }
        awaitMain("composed") { true }
    }

/** The semantics nodes on screen (all windows of the activity's decor view). */
private fun ComponentActivity.nodes(): List<SemanticsNode> {
    val found = mutableListOf<SemanticsNode>()
    fun collect(node: SemanticsNode) {
        found += node
        node.children.forEach(::collect)
    }
    fun visit(view: View) {
        // The unmerged tree keeps each child's text on its own node instead of merging it into its
        // clickable parent. A Compose root is also a ViewGroup, so the walk continues into the
        // views under it.
        if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
    }
    visit(window.decorView)
    // Nodes come in pre-order: each node appears before its children, and roots appear in
    // view-tree order.
    return found
}

/**
 * Every text entry of every node is listed, so a node with two text values gives two strings and
 * duplicates are kept.
 */
internal fun ComponentActivity.texts(): List<String> =
    nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** Taps the nearest clickable node holding [label] as its text or content description. */
internal fun ComponentActivity.tap(label: String) {
    // first() takes the earliest match in pre-order and throws NoSuchElementException when no node
    // shows the label.
    var node: SemanticsNode? = nodes().first { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label)
    }
    // The search climbs from the labelled node to its nearest clickable ancestor. If it reaches
    // the root without finding one, node becomes null and the !! below throws.
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
    awaitMain("tapped $label") { true }
}
