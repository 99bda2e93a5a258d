package app.engine.plugin

import ge.u_2
import io.noties.markwon.MarkwonVisitor

/**
 * Renders a syntax-highlight node's children between two non-breaking spaces.
 */
internal object SyntaxHighlightVisitor : MarkwonVisitor.NodeVisitor<u_2> {
    override fun visit(visitor: MarkwonVisitor, node: u_2) {
        // Nodes that are not PluginEntry throw ClassCastException here.
        val code = node as PluginEntry

        // Start is taken before the leading space, so spans cover both padding spaces and the
        // children.
        val start = visitor.length()
        visitor.builder().append('\u00a0')
        visitor.visitChildren(code)
        visitor.builder().append('\u00a0')

        visitor.setSpansForNodeOptional(code, start)
    }
}
