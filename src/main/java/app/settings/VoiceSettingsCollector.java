/*
 * Reacts to voice pack flows by asking the VoiceSettingsViewModel to refresh its installed packs.
 * Kind 0 refreshes on every emission, whatever its value. Any other kind refreshes only when a
 * pack's status is READY or NOT_INSTALLED and ignores other statuses.
 */
package app.settings;

import com.veldafen.ai.data.voice.VoicePackState;
import com.veldafen.ai.data.voice.VoicePackStatus;
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class VoiceSettingsCollector implements FlowCollector {
    public final int kind;
    public final VoiceSettingsViewModel viewModel;

    public VoiceSettingsCollector(VoiceSettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                this.viewModel.refreshInstalledPacks();
                return unit;
            default:
                // Kinds other than 0 must emit VoicePackState, or the cast throws
                // ClassCastException.
                VoicePackState voicePackState = (VoicePackState) obj;
                if (voicePackState.getStatus() == VoicePackStatus.READY || voicePackState.getStatus() == VoicePackStatus.NOT_INSTALLED) {
                    this.viewModel.refreshInstalledPacks();
                    return unit;
                }
                return unit;
        }
    }
}
