package imagine

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.Flow

/** Hands each image-generation event of [events] (a status line) to [onEvent] while the screen shows; null observes none. */
@Composable
fun ImageGenerationEffects(events: Flow<String>?, onEvent: (String) -> Unit) {
    if (events != null) LaunchedEffect(events) { events.collect { onEvent(it) } }
}
