package app.chat.ui

/** A block of a parsed Markdown message: text, code fence, display formula, rule or table. */
abstract class MarkdownBlock

/** A Markdown table block ([Table]). */
abstract class TableElement : MarkdownBlock()

/** A `---` line. */
object HorizontalRule : MarkdownBlock()

/** The blocks parsed so far, where to resume when more text streams in, and the text segment's start. */
class ParseResult {
    var stack: List<MarkdownBlock> = emptyList()
    var resumeAt: Int = -1
    var segmentStart: Int = 0
}

/** The last parse of a streaming message, kept so a longer text re-parses only its last block. */
class ParseCache {
    var lastContent: String = ""
    var blocks: List<MarkdownBlock> = emptyList()
    var resumeAt: Int = -1
    var stableBlocks: List<MarkdownBlock> = emptyList()
    var segmentStart: Int = 0
}

/** A display formula found in the text, from [start] to [end]. */
data class BlockMath(val start: Int, val end: Int, val latex: String)

/** An opening display-math delimiter and where it stands. */
data class MathDelimiter(val token: String, val position: Int)

/** A list nesting level: the indent as written, the indent it is given, and where its items' text starts. */
data class ListLevel(val originalIndent: Int, val targetIndent: Int, val contentIndent: Int)
