/*
 * Checks that Markwon with SyntaxHighlightPlugin renders ==text== as inline code. Each == marker
 * becomes one no-break space that pads the code span, and the lone = in a=b is left as it is.
 */
package app.engine.plugin

import android.text.Spanned
import androidx.test.core.app.ApplicationProvider
import io.noties.markwon.Markwon
import io.noties.markwon.core.spans.CodeSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class SyntaxHighlightPluginTest {

    @Test
    fun markedTextRendersAsAPaddedCodeSpan() {
        val markwon = Markwon.builder(ApplicationProvider.getApplicationContext()).usePlugin(SyntaxHighlightPlugin()).build()
        val text = markwon.toMarkdown("call ==run()== now, a=b stays") as Spanned
        assertEquals("call \u00a0run()\u00a0 now, a=b stays", text.toString())
        val span = text.getSpans(0, text.length, CodeSpan::class.java).single()
        // The only CodeSpan covers the padding as well as the code.
        assertEquals("\u00a0run()\u00a0", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
    }
}
