/*
 * Fills a plugin editing form from a Plugin when run as a coroutine, or leaves the form alone when
 * told not to. Each text, list and number state gets the plugin's value, or a default when the
 * plugin or that value is null. A null plugin therefore resets the form to blanks and default
 * tuning values. create rebuilds the lambda with the same captured states, and invoke runs it to
 * completion at once because the body never suspends.
 */
package app.settings;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import com.veldafen.ai.domain.model.Plugin;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;

public final class PluginFormPopulator extends SuspendLambda implements Function2 {
    /**
     * When false, invokeSuspend writes nothing and the form keeps whatever it already holds.
     */
    public final boolean applyPlugin;
    public final MutableFloatState repeatPenaltyState;
    public final MutableFloatState temperatureState;
    public final MutableFloatState topKState;
    public final MutableFloatState topPState;
    /**
     * May be null, which is handled the same as a plugin whose every field is null.
     */
    public final Plugin plugin;
    public final MutableState nameState;
    public final MutableState descriptionState;
    public final MutableState emojiState;
    public final MutableState colorHexState;
    public final MutableState systemPromptState;
    public final MutableState greetingState;
    public final MutableState suggestedPromptsState;
    public final MutableState inputState;

    public PluginFormPopulator(boolean z, Plugin plugin, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, MutableState mutableState9, MutableFloatState mutableFloatState, MutableFloatState mutableFloatState2, MutableFloatState mutableFloatState3, MutableFloatState mutableFloatState4, Continuation continuation) {
        super(2, continuation);
        this.applyPlugin = z;
        this.plugin = plugin;
        this.nameState = mutableState2;
        this.descriptionState = mutableState3;
        this.emojiState = mutableState4;
        this.colorHexState = mutableState5;
        this.systemPromptState = mutableState6;
        this.greetingState = mutableState7;
        this.suggestedPromptsState = mutableState8;
        this.inputState = mutableState9;
        this.temperatureState = mutableFloatState;
        this.topPState = mutableFloatState2;
        this.topKState = mutableFloatState3;
        this.repeatPenaltyState = mutableFloatState4;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PluginFormPopulator(this.applyPlugin, this.plugin, this.nameState, this.descriptionState, this.emojiState, this.colorHexState, this.systemPromptState, this.greetingState, this.suggestedPromptsState, this.inputState, this.temperatureState, this.topPState, this.topKState, this.repeatPenaltyState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PluginFormPopulator pluginFormPopulator = (PluginFormPopulator) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        pluginFormPopulator.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows any failure the coroutine was resumed with, before any state is written.
        ResultKt.throwOnFailure(obj);
        if (this.applyPlugin) {
            Plugin plugin = this.plugin;
            String name = plugin != null ? plugin.getName() : null;
            List list = PluginComposables.colorHexes;
            // Null becomes an empty string, so the text states never hold null.
            this.nameState.setValue(name == null ? "" : name);
            String description = plugin != null ? plugin.getDescription() : null;
            this.descriptionState.setValue(description == null ? "" : description);
            String emoji = plugin != null ? plugin.getEmoji() : null;
            if (emoji == null) {
                emoji = "";
            }
            // A blank emoji falls back to the sparkles sign
            this.emojiState.setValue(StringsKt.isBlank(emoji) ? "\u2728" : emoji);
            String colorHex;
            // If the plugin has no color, the first entry of PluginComposables.colorHexes is used.
            // CollectionsKt.first throws NoSuchElementException if that list is empty.
            if (plugin == null || (colorHex = plugin.getColorHex()) == null) {
                colorHex = (String) CollectionsKt.first(PluginComposables.colorHexes);
            }
            this.colorHexState.setValue(colorHex);
            String systemPrompt = plugin != null ? plugin.getSystemPrompt() : null;
            this.systemPromptState.setValue(systemPrompt == null ? "" : systemPrompt);
            String greeting = plugin != null ? plugin.getGreeting() : null;
            this.greetingState.setValue(greeting == null ? "" : greeting);
            List suggestedPrompts;
            // Falls back to an empty list rather than null.
            if (plugin == null || (suggestedPrompts = plugin.getSuggestedPrompts()) == null) {
                suggestedPrompts = EmptyList.INSTANCE;
            }
            this.suggestedPromptsState.setValue(suggestedPrompts);
            // Cleared on every populate, whatever the plugin holds.
            this.inputState.setValue("");
            Float temperature;
            // Defaults when a value is absent: temperature 0.7, top-p 0.9, top-k 40 and repeat
            // penalty 1.1.
            this.temperatureState.setFloatValue((plugin == null || (temperature = plugin.getTemperature()) == null) ? 0.7f : temperature.floatValue());
            Float topP;
            this.topPState.setFloatValue((plugin == null || (topP = plugin.getTopP()) == null) ? 0.9f : topP.floatValue());
            Integer topK;
            // Top-k arrives as an Integer but is kept in a float state, so the default 40 is
            // stored as 40.0 and a plugin value of 50 as 50.0. Readers must convert it back to a
            // whole number.
            this.topKState.setFloatValue((plugin == null || (topK = plugin.getTopK()) == null) ? 40 : topK.intValue());
            Float repeatPenalty;
            this.repeatPenaltyState.setFloatValue((plugin == null || (repeatPenalty = plugin.getRepeatPenalty()) == null) ? 1.1f : repeatPenalty.floatValue());
        }
        return Unit.INSTANCE;
    }
}
