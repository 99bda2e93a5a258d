package app.chat.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap

import app.flow.IndexedCollector

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

import java.util.concurrent.atomic.AtomicInteger

// Jumps to the last list item while auto-scroll is on and there are messages
suspend fun scrollToLatestMessage(
    messageCount: Int,
    listState: LazyListState,
    autoScrollEnabled: MutableState<Boolean>,
    uiState: State<ChatUiState>
) {
    // Does nothing while auto-scroll is off or either message count is zero.
    if (messageCount > 0 && autoScrollEnabled.value && uiState.value.messages.isNotEmpty()) {
        val totalItems = listState.layoutInfo.totalItemsCount
        if (totalItems > 0) {
            // The large offset scrolls as far into the last item as the list allows, so a tall
            // last item shows its bottom.
            listState.scrollToItem(totalItems - 1, 100000)
        }
    }
}

// Serves the image from the cache, else loads it on the IO dispatcher
suspend fun ProduceStateScope<ImageBitmap?>.loadCachedImage(source: String, size: Int, context: Context) {
    // The same source at two sizes gets two keys, such as "a.png-64" and "a.png-256".
    val key = source + "-" + size
    val cached = imageBitmapCache.get(key)
    if (cached != null) {
        value = cached
        return
    }
    val loaded = withContext(Dispatchers.IO) { loadImageBitmap(size, context, source) }
    // A failed load leaves the current value unchanged.
    if (loaded != null) {
        value = loaded
    }
}

// Collects one of several flows into a shared channel; the last one to finish closes it
suspend fun collectFlowAt(
    flows: Array<Flow<Any?>>,
    index: Int,
    activeCount: AtomicInteger,
    channel: SendChannel<Any?>
) {
    try {
        flows[index].collect(IndexedCollector(channel, index))
    } finally {
        // This runs after success, error or cancellation, so activeCount must start at the number
        // of flows. The channel then closes only once, after the last flow ends.
        if (activeCount.decrementAndGet() == 0) {
            channel.close()
        }
    }
}
