package app.chat.ui

import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

// Coroutine body that scrolls the given list.
internal fun scrollChatListAction(listState: LazyListState): suspend CoroutineScope.() -> Unit = {
    scrollChatList(listState)
}

// Coroutine body that springs the list's animation state back to zero.
internal fun settleListAnimationAction(listState: LazyListState): suspend CoroutineScope.() -> Unit = {
    listState.z.animateTo(
        targetValue = 0f,
        animationSpec = spring(stiffness = 400f, visibilityThreshold = 0.5f),
        sequentialAnimation = true
    )
}
