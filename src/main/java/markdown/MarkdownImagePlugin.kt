/*
 * Wires image display into Markwon: the plugin registers an ImageSpanFactory for o_2 nodes and
 * installs one MarkdownImageLoader as the async drawable loader. It also unschedules and
 * reschedules the TextView's async drawables around each setText, while the loader fills and
 * drains the shared disposables map.
 */
package markdown

import android.text.Spanned
import android.widget.TextView
import e5.e_2
import ge.o_2
import images.ImageProvider
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.AsyncDrawableScheduler
import io.noties.markwon.image.ImageSpanFactory
import u4.j_2

/**
 * Markwon plugin that displays images in Markdown content, loaded by [MarkdownImageLoader].
 */
class MarkdownImagePlugin(provider: ImageProvider, imageLoader: j_2) :
    AbstractMarkwonPlugin() {

    private val loader = MarkdownImageLoader(provider, imageLoader)

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        builder.setFactory(o_2::class.java, ImageSpanFactory())
    }

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.asyncDrawableLoader(loader)
    }

    /**
     * Unscheduling first detaches the outgoing text's drawables before new spans replace them.
     */
    override fun beforeSetText(textView: TextView, markdown: Spanned) {
        AsyncDrawableScheduler.unschedule(textView)
    }

    override fun afterSetText(textView: TextView) {
        AsyncDrawableScheduler.schedule(textView)
    }

    /**
     * Lives in the companion, so every plugin instance shares one map, written by the loader's
     * load and cancel.
     */
    companion object {
        /** Pending image requests, keyed by the drawable they load into. */
        val disposables = HashMap<AsyncDrawable, e_2>(2)
    }
}
