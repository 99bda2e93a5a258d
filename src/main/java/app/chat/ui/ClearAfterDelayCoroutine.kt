package app.chat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Clears the shown text after a delay, unless it was replaced in the meantime.
suspend fun ClearAfterDelayCoroutine(expectedText: String, textState: MutableState<String?>, variant: Int) {
    // Variants 0 and 3 share 2200 ms; any unknown variant falls back to 2000 ms.
    val delayMs = when (variant) {
        0 -> 2200L
        1 -> 2400L
        2 -> 1900L
        3 -> 2200L
        else -> 2000L
    }
    delay(delayMs)
    if (textState.value == expectedText) textState.value = null
}
