package markdown

import android.content.Context
import android.graphics.drawable.Drawable
import dc.h0_2
import images.DrawableTarget
import images.ImageProvider
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.AsyncDrawableLoader
import java.util.concurrent.atomic.AtomicBoolean
import jobs.ImageRequestJob
import u4.j_2
import u4.n_2

/**
 * Custom [AsyncDrawableLoader] that loads Markdown images through the app's image loader
 * and keeps each request's disposable so it can be cancelled.
 */
class MarkdownImageLoader(
    private val provider: ImageProvider,
    private val imageLoader: j_2
) : AsyncDrawableLoader() {

    override fun load(drawable: AsyncDrawable) {
        // Set by the target once the image has been delivered
        val isLoaded = AtomicBoolean(false)
        val target = DrawableTarget(drawable, 26, isLoaded)
        val request = e5.i_2(provider.context as Context).apply {
            c = drawable.destination
        }.a()
        // Copy of the request with the target attached
        val imageRequest = e5.j_2.a(request).apply {
            d = target
            k = null
            l = null
            m = null
        }.a()

        val loader = imageLoader as n_2
        val loadJob = e5.n_2(h0_2.e(loader.e, null, ImageRequestJob(loader, imageRequest, null, 15), 3))
        // If the target already delivered the image, no disposable is stored, so a later cancel
        // finds nothing to dispose.
        if (isLoaded.get().not()) {
            isLoaded.set(true)
            MarkdownImagePlugin.disposables[drawable] = loadJob
        }
    }

    override fun cancel(drawable: AsyncDrawable) {
        // Removing the entry also drops the map's reference to the drawable. Cancelling a drawable
        // with no stored entry does nothing.
        val disposable = MarkdownImagePlugin.disposables.remove(drawable)
        if (disposable != null) {
            disposable.dispose()
        }
    }

    /**
     * Returning null means nothing is drawn until the image arrives.
     */
    override fun placeholder(drawable: AsyncDrawable): Drawable? = null
}
