/*
 * Builds a user plugin from the editor's form states when invoked and passes it to onSave. Every
 * value is read at click time, and the result is always marked as not built in.
 */
package app.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.Plugin
import java.util.UUID

class SavePluginLambda(
    private val nameState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val iconState: MutableState<String>,
    private val colorState: MutableState<String>,
    private val instructionsState: MutableState<String>,
    private val authorState: MutableState<String>,
    private val tagsState: MutableState<List<String>>,
    private val temperatureState: MutableFloatState,
    private val topPState: MutableFloatState,
    private val maxTokensState: MutableFloatState,
    private val frequencyPenaltyState: MutableFloatState,
    private val isEditing: Boolean,
    private val plugin: Plugin?,
    private val onSave: (Plugin) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name makes the click do nothing: onSave is not called and no
        // message is shown.
        if (nameState.value.isNotBlank()) {
            val newPlugin = Plugin(
                id = if (isEditing) plugin?.id ?: "user.${UUID.randomUUID()}" else "user.${UUID.randomUUID()}",
                name = nameState.value.trim(),
                description = descriptionState.value.trim(),
                icon = iconState.value.trim().ifBlank { "✨" },
                color = colorState.value,
                instructions = instructionsState.value.trim(),
                temperature = temperatureState.floatValue,
                topP = topPState.floatValue,
                maxTokens = maxTokensState.floatValue.toInt(),
                frequencyPenalty = frequencyPenaltyState.floatValue,
                author = authorState.value.trim(),
                tags = tagsState.value,
                isBuiltIn = false
            )
            onSave(newPlugin)
        }
    }
}
