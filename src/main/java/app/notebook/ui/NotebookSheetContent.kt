package app.notebook.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.settings.SubscriptionScreen
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

/**
 * Recomposition body for two composables: the notebook studio tab when [variant] is 0,
 * otherwise the subscription sheet content.
 */
internal class NotebookSheetContent(
    private val first: Any,
    private val second: Any,
    private val callback: (Any) -> Unit,
    private val third: Any,
    private val fourth: Any,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val variant: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * What the four Any arguments hold depends on variant. A value of the wrong type throws
     * ClassCastException when this content composes.
     */
    @Suppress("UNCHECKED_CAST")
    private val content: @Composable () -> Unit = {
        when (variant) {
            // Variant 0 expects a notebook, the detail state and three string callbacks. Otherwise
            // the plans (the subscription page) show, left through the first callback.
            0 -> StudioTabContent(
                first as Notebook,
                second as NotebookDetailUiState,
                callback as (String?) -> Unit,
                third as (String?) -> Unit,
                fourth as (String?) -> Unit,
            )
            else -> SubscriptionScreen(
                first as () -> Unit,
                fourth as SubscriptionViewModel,
            )
        }
    }

    // The compiled composable body takes the composer and change flags as extra arguments.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        (content as (Composer, Int) -> Unit)(composer, flags)
    }
}
