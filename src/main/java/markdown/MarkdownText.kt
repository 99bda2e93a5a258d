package markdown

import androidx.compose.foundation.background
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.parser.Parser

/**
 * A Markdown text block (paragraphs, headings, lists, emphasis, inline code, links) drawn as one
 * styled text; [decorate] may rework the styled text before it is shown.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle,
    backgroundColor: Color,
    linkColor: Color,
    decorate: (AnnotatedString) -> AnnotatedString = { it },
) {
    val text = remember(markdown, linkColor, decorate) { decorate(toAnnotatedString(markdown, linkColor)) }
    Text(text, modifier.background(backgroundColor), style = style)
}

private fun toAnnotatedString(markdown: String, linkColor: Color): AnnotatedString = buildAnnotatedString {
    val document = Parser.builder().build().parse(markdown)
    document.accept(object : AbstractVisitor() {
        private fun styled(style: SpanStyle, node: Node) = withStyle(style) { visitChildren(node) }

        private fun block(node: Node) {
            if (length > 0) append('\n')
            visitChildren(node)
        }

        override fun visit(text: org.commonmark.node.Text) { append(text.literal) }
        override fun visit(softLineBreak: SoftLineBreak) { append(' ') }
        override fun visit(hardLineBreak: HardLineBreak) { append('\n') }
        override fun visit(paragraph: Paragraph) {
            // Items of a list keep their text on the marker's line.
            if (paragraph.parent is ListItem && paragraph.previous == null) visitChildren(paragraph) else block(paragraph)
        }
        override fun visit(heading: Heading) {
            if (length > 0) append('\n')
            styled(SpanStyle(fontWeight = FontWeight.Bold, fontSize = (1.45f - heading.level * 0.1f).coerceAtLeast(1f).em), heading)
        }
        override fun visit(strongEmphasis: StrongEmphasis) = styled(SpanStyle(fontWeight = FontWeight.Bold), strongEmphasis)
        override fun visit(emphasis: Emphasis) = styled(SpanStyle(fontStyle = FontStyle.Italic), emphasis)
        override fun visit(code: Code) {
            withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(code.literal) }
        }
        override fun visit(link: Link) = styled(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline), link)
        override fun visit(bulletList: BulletList) = visitChildren(bulletList)
        override fun visit(orderedList: OrderedList) = visitChildren(orderedList)
        override fun visit(listItem: ListItem) {
            if (length > 0) append('\n')
            val list = listItem.parent
            var depth = 0
            var ancestor = list?.parent
            while (ancestor != null) {
                if (ancestor is ListItem) depth++
                ancestor = ancestor.parent
            }
            append("    ".repeat(depth))
            if (list is OrderedList) {
                var index = list.startNumber
                var sibling = list.firstChild
                while (sibling != null && sibling !== listItem) { index++; sibling = sibling.next }
                append("$index${list.delimiter} ")
            } else append("• ")
            visitChildren(listItem)
        }
    })
}
