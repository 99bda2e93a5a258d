package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

object ScrollToEndEffect {
    suspend fun invoke(
        listState: LazyListState,
        durationSeconds: Int,
        stateHolder: MutableState<ChatConversationUiState>
    ) {
        // The first path runs only when nothing is generating and the duration is at most 60
        // seconds.
        if (!stateHolder.value.isGenerating && durationSeconds <= 60) {
            u.h0_2.c(listState, durationSeconds, s.e_2.s(32, 2, s.z_2.d))
        } else {
            u.h0_2.i(listState, durationSeconds.toFloat())
        }
    }
}
