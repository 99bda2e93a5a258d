package app.settings

import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.PersonalityPreset

/**
 * Writes a preset's directive into the shared personality field; choosing the custom preset
 * clears the field when it still holds one of the presets' directives.
 */
internal class PersonalityPresetSetter(
    private val preset: PersonalityPreset,
    private val directiveState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (preset == PersonalityPreset.CUSTOM) {
            // Only make room to type if the current value is one of the presets' directives.
            if (PersonalityPreset.fromDirective(directiveState.value) != PersonalityPreset.CUSTOM) {
                directiveState.value = ""
            }
        } else {
            // Any preset other than CUSTOM overwrites the field and discards text the user typed.
            directiveState.value = preset.directive
        }
    }
}
