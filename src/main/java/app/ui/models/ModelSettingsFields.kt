/*
 * Renders one editor for a model's settings record, chosen by fieldIndex. Index 0 gives a template
 * selector, and indexes 1, 2 and 3 give text fields for the system prompt and the custom BOS and
 * EOS tokens. Any other index edits the stop words. Each editor shows the entity's current value,
 * with null shown as "auto" for the template and as an empty string elsewhere, and receives its
 * change callback.
 */
package app.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.select.SelectField
import app.animation.SelectOption
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.presentation.model.ModelManagerViewModel

class ModelSettingsFields(
    private val fieldIndex: Int,
    private val entity: ModelSettingsEntity,
    private val viewModel: ModelManagerViewModel
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        when (fieldIndex) {
            0 -> {
                val value = entity.templateOverride ?: "auto"
                val opts = listOf(
                    SelectOption("auto", "Auto", null),
                    SelectOption("chatml", "ChatML", null),
                    SelectOption("llama", "Llama", null),
                    SelectOption("alpaca", "Alpaca", null),
                    SelectOption("mistral", "Mistral", null)
                )
                // Keying remember on both viewModel and entity rebuilds the callback whenever
                // either one changes, so it never holds an old pair. Each field passes its own
                // code, from 6 to 10, to ModelSettingsLambda.
                val remembered = remember(viewModel, entity) { ModelSettingsLambda(6, entity, viewModel) }
                SelectField(value, opts, remembered)
            }
            1 -> {
                val value = entity.systemPrompt ?: ""
                val remembered = remember(viewModel, entity) { ModelSettingsLambda(7, entity, viewModel) }
                // Only the system prompt is multiline. Its placeholder comes from string
                // resources, while the other fields use literal placeholders.
                drawTextAction(value, remembered, stringResource(R.string.model_settings_system_prompt_placeholder), multiline = true)
            }
            2 -> {
                val value = entity.customBos ?: ""
                val remembered = remember(viewModel, entity) { ModelSettingsLambda(8, entity, viewModel) }
                drawTextAction(value, remembered, "<s>")
            }
            3 -> {
                val value = entity.customEos ?: ""
                val remembered = remember(viewModel, entity) { ModelSettingsLambda(9, entity, viewModel) }
                drawTextAction(value, remembered, "</s>")
            }
            else -> {
                // Every index above 3 lands here, so an unexpected index edits the stop words.
                val value = entity.stopWords ?: ""
                val remembered = remember(viewModel, entity) { ModelSettingsLambda(10, entity, viewModel) }
                drawTextAction(value, remembered, "Comma-separated")
            }
        }
    }
}
