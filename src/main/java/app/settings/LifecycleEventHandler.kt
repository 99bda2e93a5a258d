package app.settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

/** Lifecycle observer capturing either the subscription viewmodel or a started-state holder. */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class LifecycleEventHandler(
    private val variant: Int,
    private val owner: Any,
) : LifecycleEventObserver {
    /** Refreshes the subscription on resume, or records whether the holder is started. */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Variant 0 requires owner to be a SubscriptionViewModel and any other variant requires a
        // SavedStateRegistry. A mismatch throws ClassCastException on the first event.
        when (variant) {
            0 -> {
                val viewModel = owner as SubscriptionViewModel
                // Every other event is ignored, so refresh runs once per resume.
                if (event == Lifecycle.Event.ON_RESUME) {
                    viewModel.refresh()
                }
            }
            else -> {
                val holder = owner as SavedStateRegistry
                // isAllowingSavingState keeps its value on events other than ON_START and ON_STOP.
                if (event == Lifecycle.Event.ON_START) {
                    holder.isAllowingSavingState = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    holder.isAllowingSavingState = false
                }
            }
        }
    }
}
