package markdown

import android.text.Spanned
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.viewinterop.AndroidView
import io.noties.markwon.Markwon

/**
 * A Markdown text block (paragraphs, headings, lists, emphasis, inline code, links) drawn by Markwon
 * in a TextView; [decorate] may rework the parsed spans before they are set on the view.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle,
    backgroundColor: Color,
    linkColor: Color,
    decorate: ((TextView, Spanned) -> Unit)? = null,
) {
    val context = LocalContext.current
    val markwon = remember(context) { Markwon.create(context) }
    AndroidView(
        factory = { TextView(it) },
        modifier = modifier.background(backgroundColor),
        update = { view ->
            view.setTextColor(style.color.toArgb())
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize.value)
            view.setLinkTextColor(linkColor.toArgb())
            val spanned = markwon.toMarkdown(markdown)
            decorate?.invoke(view, spanned)
            markwon.setParsedMarkdown(view, spanned)
        },
    )
}
