/*
 * Renders the list item at index, with constructor fields typed Any and cast in each branch.
 * Branch 0 treats them as a model list, a view model and two callbacks. The other branch treats
 * them as a Context, colors and two MutableStates. A field of the wrong type for its branch throws
 * at its cast.
 */
package app.ui.models

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelListItemContent(
    private val source: Any,
    private val viewModel: Any,
    private val onSelect: Any,
    private val onDelete: Any,
    private val switchId: Int,
) {
    @Composable
    operator fun invoke(scope: Any, index: Int) {
        when (switchId) {
            0 -> {
                // index must fall within the list's bounds or the get throws; both card callbacks
                // close over this model.
                val model = (source as List<HuggingFaceModelSummary>)[index]
                // The second lambda forwards its option argument unchanged, together with the
                // model, to onDelete.
                ModelCardLoader(
                    model,
                    viewModel as ModelManagerViewModel,
                    { (onSelect as (HuggingFaceModelSummary) -> Unit)(model) },
                    { option: Any? -> (onDelete as (HuggingFaceModelSummary, Any?) -> Unit)(model, option) },
                )
            }

            else -> run {
                // PIN setup prompt: an explicit message replaces the step's default text
                val context = source as Context
                val colors = viewModel as AppUiColors
                // When the message is null, the step text is used instead: index 1 gives the
                // new-PIN prompt, and any other index, such as 2, gives the confirm prompt.
                val message = (onSelect as MutableState<String?>).value
                    ?: if (index == 1) {
                        context.getString(R.string.app_lock_enter_new_pin)
                    } else {
                        context.getString(R.string.app_lock_confirm_pin)
                    }
                // A true error flag in onDelete switches the text to the error color; otherwise it
                // uses onBackground.
                Text(
                    text = message,
                    modifier = Modifier.padding(bottom = 20.dp),
                    color = if ((onDelete as MutableState<Boolean>).value) colors.error else colors.onBackground,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
