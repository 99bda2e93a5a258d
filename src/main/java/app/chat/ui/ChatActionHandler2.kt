/*
 * Bundles the inputs for one click action into a single no-argument callback, and picks the
 * behaviour from kind when it is invoked. Kind 0 toggles a saved message, kind 1 adds or removes a
 * model id in a bounded selection, kind 2 finishes onboarding, and any other kind handles a cloud
 * provider key. The two typed constructors fix kind at 2 and 1, while the general constructor
 * accepts any kind with untyped values. All fields are stored as given and only cast inside
 * invoke, so the values must match what that kind casts them to.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.settings.CloudProviderToastCallback
import app.settings.CloudProviderUiModel
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one chat, onboarding or cloud provider action; [kind] picks which.
 */
@Suppress("UNCHECKED_CAST")
class ChatActionHandler2 : () -> Unit {
    /**
     * Values outside 0..2, including negatives, all reach the cloud provider branch.
     */
    val kind: Int
    val model: Any?
    val signedIn: Boolean
    val context: Context
    /**
     * Its role changes with kind: the toast state for kind 0, the set of selected ids for kind 1,
     * the onboarding flag for kind 2, and the provider model otherwise.
     */
    val flagState: Any?
    val scope: Any?
    val messageState: Any?

    constructor(
        model: ChatViewModel,
        signedIn: Boolean,
        context: Context,
        flagState: MutableState<*>,
        scope: CoroutineScope,
        messageState: MutableState<*>
    ) {
        kind = 2
        this.model = model
        this.signedIn = signedIn
        this.context = context
        this.flagState = flagState
        this.scope = scope
        this.messageState = messageState
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                (model as ChatViewModel).toggleSaveMessage(messageState as ChatMessage)
                // signedIn is a captured value and is not read again after the toggle: false shows
                // toast_saved, and true shows toast_removed_from_saved.
                val savedMsg = if ((!signedIn)) context.getString(R.string.toast_saved) else context.getString(R.string.toast_removed_from_saved)
                setTextAndNotify(scope as CoroutineScope, flagState as MutableState<String?>, savedMsg)
                return Unit
            }
            1 -> {
                val selected = flagState as MutableState<Set<String>>
                // Here signedIn means remove. With {a, b}, removing a leaves {a}, but with {a}
                // alone nothing changes and chat_select_min_model is shown, so at least one id
                // stays selected.
                if (signedIn) {
                    if (selected.value.size > 1) {
                        selected.value = selected.value - (model as ModelInfo).id
                    } else {
                        setTextAndNotify(scope as CoroutineScope, messageState as MutableState<String?>, context.getString(R.string.chat_select_min_model))
                    }
                } else if (selected.value.size < 3) {
                    selected.value = selected.value + (model as ModelInfo).id
                } else {
                    setTextAndNotify(scope as CoroutineScope, messageState as MutableState<String?>, context.getString(R.string.chat_max_models_core))
                }
                return Unit
            }
            // The flag is set before completeOnboarding runs, and the welcome text is shown only
            // when signedIn is true.
            2 -> {
                (flagState as MutableState<Boolean>).value = true
                (model as ChatViewModel).completeOnboarding()
                if (signedIn) {
                    setTextAndNotify(scope as CoroutineScope, messageState as MutableState<String?>, context.getString(R.string.onboarding_welcome_signed_in))
                }
                return Unit
            }
            else -> {
                // Line breaks are removed from the entered key.
                val key = (model as String).trim().replace("\n", "").replace("\r", "")
                // When the cleaned key is blank and signedIn is false, only a prompt is shown and
                // no provider call is made. When signedIn is true, the provider is disconnected
                // without using the key. Otherwise the key is tested.
                if (key.isBlank() && !signedIn) {
                    (messageState as (String) -> Unit).invoke(context.getString(R.string.cloud_providers_toast_enter_api_key))
                } else if (signedIn) {
                    (scope as CloudProvidersViewModel).updateSettings { it.copy(verifiedProviders = it.verifiedProviders - (flagState as CloudProviderUiModel).id) }
                    (messageState as (String) -> Unit).invoke(context.getString(R.string.cloud_providers_toast_disconnected_from, (flagState as CloudProviderUiModel).name))
                } else {
                    (scope as CloudProvidersViewModel).testProvider((flagState as CloudProviderUiModel).id, key, CloudProviderToastCallback(messageState as (String) -> Unit, context, flagState, 1))
                }
                return Unit
            }
        }
    }

    /**
     * Assigns every field with no checks. invoke does the casts, so wrong values fail only when
     * the action runs.
     */
    constructor(
        model: Any?,
        messageState: Any?,
        context: Context,
        signedIn: Boolean,
        scope: Any?,
        flagState: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.model = model
        this.messageState = messageState
        this.context = context
        this.signedIn = signedIn
        this.scope = scope
        this.flagState = flagState
    }

    constructor(
        signedIn: Boolean,
        model: ModelInfo,
        context: Context,
        flagState: MutableState<*>,
        scope: CoroutineScope,
        messageState: MutableState<*>
    ) {
        kind = 1
        this.signedIn = signedIn
        this.model = model
        this.context = context
        this.flagState = flagState
        this.scope = scope
        this.messageState = messageState
    }

}
