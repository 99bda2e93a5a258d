package app.chat.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

object ScrollToEndEffect {
    suspend fun invoke(
        listState: LazyListState,
        scrollDelta: Int,
        stateHolder: MutableState<ChatConversationUiState>
    ) {
        // The first path runs only when nothing is generating and the delta is at most 60
        // pixels.
        if (!stateHolder.value.isGenerating && scrollDelta <= 60) {
            listState.animateScrollBy(scrollDelta.toFloat(), tween(durationMillis = 32, easing = LinearEasing))
        } else {
            listState.scrollBy(scrollDelta.toFloat())
        }
    }
}
