/*
 * Robolectric tests for renderMarkdown and its LaTeX helpers. One test composes a reply with
 * showScreen and checks both the Compose semantics texts and the spans of the single TextView. The
 * other calls toPlainText and normalizeLatex directly.
 */
package app.chat.ui

import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import app.settings.showScreen
import app.settings.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class MarkdownRendererTest {

    @Test
    fun aReplyRendersItsTableAndItsInlineFormulaAsAnImage() {
        // One reply mixes a table with a paragraph holding inline math between \( and \) and a
        // backtick code span.
        val reply = "| x | x squared |\n|---|---|\n| 3 | 9 |\n\nSo \\(x^2 = 9\\) holds for `x = 3`."
        val activity = showScreen { renderMarkdown(reply, Color.Black) }

        // The table cells are read as Compose semantics texts, so the table is not drawn inside
        // the TextView.
        assertTrue(activity.texts().containsAll(listOf("x", "x squared", "3", "9")))
        fun textViews(view: View): List<TextView> = when (view) {
            is TextView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
            else -> emptyList()
        }
        // single() fails if the paragraph is split over several TextViews or if any other TextView
        // is on screen.
        val text = textViews(activity.window.decorView).single().text as Spanned
        assertTrue(text.toString(), text.startsWith("So ") && text.contains("holds for") && text.contains("x = 3"))
        // The formula's token is drawn as its JLatexMath image, the inline code as a badge.
        val image = text.getSpans(0, text.length, ImageSpan::class.java).single()
        // The image covers a token matching inlineMathTokenRegex, not the LaTeX source, so the
        // formula is replaced by a token before Markwon renders it.
        assertTrue(inlineMathTokenRegex.matches(text.substring(text.getSpanStart(image), text.getSpanEnd(image))))
        assertEquals(1, text.getSpans(0, text.length, BadgeReplacementSpan::class.java).size)
    }

    @Test
    fun aFormulaReadAsPlainTextKeepsEachCommandWhole() {
        // \textbf keeps only its argument and \leftarrow becomes a single arrow character.
        assertEquals("x \u2190 y", toPlainText("\\textbf{x} \\leftarrow y"))
        // A trailing ^ with nothing after it gets an empty group.
        assertEquals("x^{}", normalizeLatex("x^"))
    }
}
