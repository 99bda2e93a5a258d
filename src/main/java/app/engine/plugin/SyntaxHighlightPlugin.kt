/*
 * Hooks a PluginEntry node type into Markwon at three points. The PluginRegistrar extension is
 * added to the commonmark parser, SyntaxHighlightVisitor writes the node's text, and
 * CodeSpanFactory supplies the span that the visitor applies.
 */
package app.engine.plugin

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.factory.CodeSpanFactory
import org.commonmark.parser.Parser

/**
 * Plugin that parses syntax-highlight nodes and renders them as code spans.
 */
class SyntaxHighlightPlugin : AbstractMarkwonPlugin() {

    override fun configureParser(builder: Parser.Builder) {
        builder.extensions(listOf(PluginRegistrar()))
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // The visitor's setSpansForNodeOptional call adds a span only because a factory is
        // registered for PluginEntry here.
        builder.setFactory(PluginEntry::class.java, CodeSpanFactory())
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        builder.on(PluginEntry::class.java, SyntaxHighlightVisitor)
    }
}
