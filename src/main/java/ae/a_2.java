/*
 * Wraps the inline nodes between two '=' runs in a PluginEntry node: once getDelimiterUse accepts
 * a pair, process moves each node between the runs into the entry and places the entry right after
 * the opener.
 */
package ae;

import app.engine.plugin.PluginEntry;

import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

/**
 * Delimiter processor of the syntax-highlight extension: text between two "==" runs becomes a
 * PluginEntry node. kind is the variant PluginRegistrar passes.
 */
public final class a_2 implements DelimiterProcessor {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public char getOpeningCharacter() {
        return '=';
    }

    @Override
    public char getClosingCharacter() {
        return '=';
    }

    @Override
    public int getMinLength() {
        return 2;
    }

    @Override
    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        // A run shorter than two refuses the pair; longer runs still give up exactly two
        // characters each.
        return opener.length() >= 2 && closer.length() >= 2 ? 2 : 0;
    }

    @Override
    public void process(Text opener, Text closer, int delimiterUse) {
        PluginEntry entry = new PluginEntry();
        Node node = opener.getNext();
        while (node != null && node != closer) {
            // Read before appendChild, which unlinks node from its siblings.
            Node next = node.getNext();
            entry.appendChild(node);
            node = next;
        }
        opener.insertAfter(entry);
    }
}
