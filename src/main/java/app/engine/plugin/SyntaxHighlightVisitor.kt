/*
 * Writes a PluginEntry node's children into Markwon's output, with one non-breaking space on each
 * side, and spans the whole run.
 */
package app.engine.plugin

import io.noties.markwon.MarkwonVisitor
import org.commonmark.node.Node

/**
 * Renders a syntax-highlight node's children between two non-breaking spaces.
 */
internal object SyntaxHighlightVisitor : MarkwonVisitor.NodeVisitor<Node> {
    override fun visit(visitor: MarkwonVisitor, node: Node) {
        val code = node as PluginEntry

        // The start is taken before the leading space, so the span covers both padding spaces.
        val start = visitor.length()
        visitor.builder().append('\u00a0')
        visitor.visitChildren(code)
        visitor.builder().append('\u00a0')

        visitor.setSpansForNodeOptional(code, start)
    }
}
