/*
 * Turns UI clicks from the chat, notebook, language, plugin, subscription, voice and popup code
 * into one no-argument Function0 that branches on actionId. The arguments are kept in five untyped
 * slots, and invoke() casts each slot back to the type its branch expects. Slot names often don't
 * match what a branch stores in them, so the casts in each branch are the only contract. A wrong
 * type in a slot fails with ClassCastException when invoke() runs, not at construction. Several
 * branches show a short toast by writing text into a MutableState and then launching
 * ClearAfterDelayCoroutine on the given scope.
 */
package app.chat.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import app.settings.CloudProviderToastCallback
import app.settings.CloudProviderUiModel
import app.settings.LanguageOption
import app.settings.SubscriptionUiState
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.data.local.SavedMessage
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import com.veldafen.ai.presentation.settings.PluginManagerViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These suppressed visibility diagnostics are what let the fallback branch compile its
 * PopupLayout.updateParameters call.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class ChatActionHandler(
    private val target: Any?,
    private val payload: Any?,
    private val context: Any?,
    private val viewModel: Any?,
    private val state: Any?,
    private val actionId: Int
) : Function0<Unit> {

    /**
     * Branch 1 layout: the toast state goes in payload, the coroutine scope in viewModel and the
     * set of model names in state.
     */
    constructor(viewModel: ChatViewModel, context: Context, modelsToDelete: MutableState<Set<String>>, scope: CoroutineScope, toastText: MutableState<String?>) : this(
        target = viewModel, payload = toastText, context = context, viewModel = scope, state = modelsToDelete, actionId = 1
    )

    /**
     * Generic layout: primaryState goes to state, second to payload, third to context and fourth
     * to viewModel. This is the arrangement that branches 2 and 7 read back.
     */
    constructor(target: Any?, primaryState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, fourthState: MutableState<*>, actionId: Int) : this(
        target = target, payload = secondState, context = thirdState, viewModel = fourthState, state = primaryState, actionId = actionId
    )

    /**
     * Branch 3 layout: docContext goes in state and questionCount in context, matching the order
     * of arguments generateQuiz receives.
     */
    constructor(notebookViewModel: NotebookDetailViewModel, selectedSources: MutableIntState, docContext: MutableState<String>, questionCount: MutableState<String>, showQuizOverlay: MutableState<Boolean>) : this(
        target = notebookViewModel, payload = selectedSources, context = questionCount, viewModel = showQuizOverlay, state = docContext, actionId = 3
    )

    /**
     * Branch 9 layout: the chosen LanguageOption is the target, currentLocale goes in state and
     * the dropdown's expanded flag goes in viewModel.
     */
    constructor(provider: LanguageOption, prefs: SharedPreferences, context: Context, currentLocale: MutableState<String>, expanded: MutableState<Boolean>) : this(
        target = provider, payload = prefs, context = context, viewModel = expanded, state = currentLocale, actionId = 9
    )

    /**
     * Branch 5 layout: the unsave callback is the target, and the pending text goes in state so it
     * can be read only when the click happens.
     */
    constructor(textToRemove: MutableState<String?>, onUnsave: (String) -> Unit, context: Context, coroutineScope: CoroutineScope, toastText: MutableState<String?>) : this(
        target = onUnsave, payload = coroutineScope, context = context, viewModel = toastText, state = textToRemove, actionId = 5
    )

    constructor(plugin: Plugin, scope: CoroutineScope, selectedPlugin: MutableState<Plugin?>, pluginViewModel: PluginManagerViewModel, context: Context) : this(
        target = plugin, payload = scope, context = context, viewModel = pluginViewModel, state = selectedPlugin, actionId = 8
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Branches 0, 4, 6, 10, 11 and the fallback have no secondary constructor here. They must
        // be built with the primary one, with every slot filled exactly as that branch's casts
        // read it.
        when (actionId) {
            0 -> {
                val clipboardManager = target as ClipboardManager
                val message = payload as ChatMessage
                val context = context as Context
                val scope = viewModel as CoroutineScope
                val toastText = state as MutableState<String?>
                val toastMessage = context.getString(R.string.toast_copied)
                // Only message.content is copied, under the clip label "message".
                clipboardManager.setPrimaryClip(ClipData.newPlainText("message", message.content))
                setTextAndNotify(scope, toastText, toastMessage)
            }
            1 -> {
                val viewModel = target as ChatViewModel
                val modelsToDelete = state as MutableState<Set<String>>
                val androidContext = context as Context
                // trimExcessModels gets the set as it is at click time; later changes to
                // modelsToDelete don't affect this call.
                viewModel.trimExcessModels(modelsToDelete.value)
                setTextAndNotify(this.viewModel as CoroutineScope, payload as MutableState<String?>, androidContext.getString(R.string.toast_storage_updated))
            }
            2 -> {
                val showFileContextOverlay = context as MutableState<Boolean>
                val source = payload as MutableState<String?>
                val contextFileName = state as MutableState<ChatSession?>
                val contextText = viewModel as MutableState<String>
                // Each call undoes one layer, in this order: the file name first, then source,
                // then the overlay (clearing its text), and the target callback runs only when
                // nothing is left. For example, with both contextFileName and source set, the
                // first call clears only contextFileName and the second clears source.
                if (contextFileName.value != null) {
                    contextFileName.value = null
                } else if (source.value != null) {
                    source.value = null
                } else if (showFileContextOverlay.value) {
                    showFileContextOverlay.value = false
                    // The overlay's text is emptied along with closing it, so reopening it starts
                    // blank.
                    contextText.value = ""
                } else {
                    (target as () -> Unit).invoke()
                }
            }
            3 -> {
                val notebookViewModel = target as NotebookDetailViewModel
                val selectedSources = payload as MutableIntState
                val questionCount = context as MutableState<String>
                val showQuizOverlay = viewModel as MutableState<Boolean>
                // The question count is passed as the raw string from its text state, and the
                // overlay is hidden only after the request has been made.
                notebookViewModel.generateQuiz(selectedSources.intValue, (state as MutableState<String>).value, questionCount.value)
                showQuizOverlay.value = false
            }
            4 -> {
                val clipboardManager = target as ClipboardManager
                val entry = payload as SavedMessage
                val context = context as Context
                val scope = viewModel as CoroutineScope
                val toastText = state as MutableState<String?>
                val toastMessage = context.getString(R.string.toast_copied)
                clipboardManager.setPrimaryClip(ClipData.newPlainText("saved_message", entry.content))
                toastText.value = toastMessage
                // Variant 2 waits 1900 ms. The text is cleared only if it still equals
                // toastMessage, so a newer toast shown in the meantime is left alone.
                scope.launch { ClearAfterDelayCoroutine(toastMessage, toastText, 2) }
            }
            5 -> {
                val textToRemove = state as MutableState<String?>
                val onUnsave = target as (String) -> Unit
                val value = textToRemove.value
                // With no pending text, nothing happens: no callback and no toast.
                if (value != null) {
                    val androidContext = context as Context
                    val toastTextRef = viewModel as MutableState<String?>
                    val coroutineScope = payload as CoroutineScope
                    // The removal callback runs before the toast is shown, and the toast is
                    // cleared after 1900 ms (variant 2).
                    onUnsave.invoke(value)
                    val removalMessage = androidContext.getString(R.string.toast_removed_from_saved)
                    toastTextRef.value = removalMessage
                    coroutineScope.launch { ClearAfterDelayCoroutine(removalMessage, toastTextRef, 2) }
                }
            }
            6 -> {
                val ctx = context as Context
                val apiKey = target as String
                val showToast = payload as (String) -> Unit
                // Only the ends are trimmed and only line breaks are removed, so " ab\ncd "
                // becomes "abcd" while "a b" keeps its inner space.
                val cleaned = apiKey.trim().replace("\n", "").replace("\r", "")
                // A key that is blank after cleaning only produces the prompt toast; testProvider
                // is never called with it.
                if (cleaned.isBlank()) {
                    val toastMessage = ctx.getString(R.string.cloud_providers_toast_enter_api_key)
                    showToast.invoke(toastMessage)
                } else {
                    val providersViewModel = viewModel as CloudProvidersViewModel
                    val selectedProvider = state as CloudProviderUiModel
                    // The cleaned key is tested, not the raw input. The callback is given the same
                    // showToast, context and provider.
                    providersViewModel.testProvider(selectedProvider.id, cleaned, CloudProviderToastCallback(showToast, ctx, selectedProvider, 0))
                }
            }
            7 -> {
                val showCreateForm = viewModel
                val templatePlugin = context
                val selectedPlugin = state
                val pluginManagerState = payload
                val originalPlugin = target as Plugin
                // The copy gets a fresh "user."-prefixed random UUID id so it can't clash with the
                // original. Its name gains a suffix, so "Notes" becomes "Notes (Copy)", and all
                // other fields are carried over by copy().
                val copyPlugin = originalPlugin.copy(
                    id = "user.${UUID.randomUUID()}",
                    name = "${originalPlugin.name} (Copy)"
                )
                selectedPlugin as MutableState<Plugin?>
                pluginManagerState as MutableState<Any?>
                templatePlugin as MutableState<Plugin?>
                showCreateForm as MutableState<Boolean>
                // Selection and manager state are cleared before the template is set and the
                // create form is shown, so the form opens on the copy alone.
                selectedPlugin.value = null
                pluginManagerState.value = null
                templatePlugin.value = copyPlugin
                showCreateForm.value = true
            }
            8 -> {
                val selectedPlugin = state
                val pluginViewModel = viewModel
                val scope = payload
                val plugin = target as Plugin
                selectedPlugin as MutableState<Plugin?>
                scope as CoroutineScope
                // The selection is cleared at once, before the export coroutine runs. The context
                // cast happens inside that coroutine.
                selectedPlugin.value = null
                scope.launch { sharePluginExport(pluginViewModel as PluginManagerViewModel, plugin, context as Context) }
            }

            9 -> {
                val currentLocale = state as MutableState<String>
                val hostContext = context as Context
                val expanded = viewModel as MutableState<Boolean>
                var targetContext = hostContext
                val language = target as LanguageOption
                val prefs = payload as SharedPreferences
                val newLocaleTag = language.localeTag
                // The Compose state is updated first so the picker shows the new tag even before
                // the restart.
                currentLocale.value = newLocaleTag
                // commit() writes synchronously, so the locale is stored before the activity restarts.
                prefs.edit().putString("app_locale", newLocaleTag).commit()
                // A tag such as "fr" becomes a French Locale. An empty tag or "system" keeps
                // whatever Locale.getDefault() returns at this point.
                val locale = if (newLocaleTag.isNotEmpty() && newLocaleTag != "system") {
                    java.util.Locale.forLanguageTag(newLocaleTag)
                } else {
                    java.util.Locale.getDefault()
                }
                java.util.Locale.setDefault(locale)
                // The change is made on a copy of the current configuration, which is then pushed
                // into resources.
                val config = Configuration(targetContext.resources.configuration)
                config.setLocale(locale)
                // setLocales with a LocaleList exists only from API 24, so older devices rely on
                // setLocale alone.
                if (Build.VERSION.SDK_INT >= 24) {
                    config.setLocales(android.os.LocaleList(locale))
                }
                @Suppress("DEPRECATION")
                targetContext.resources.updateConfiguration(config, targetContext.resources.displayMetrics)
                @Suppress("DEPRECATION")
                targetContext.applicationContext.resources.updateConfiguration(
                    config,
                    targetContext.applicationContext.resources.displayMetrics
                )
                // On API 33+ the per-app locale is also set through LocaleManager. An empty list
                // is used for "system" or an empty tag, and runCatching drops any failure so the
                // restart still happens.
                if (Build.VERSION.SDK_INT >= 33) {
                    runCatching {
                        targetContext.getSystemService(android.app.LocaleManager::class.java)
                            ?.applicationLocales = if (newLocaleTag.isNotEmpty() && newLocaleTag != "system") {
                                android.os.LocaleList.forLanguageTags(newLocaleTag)
                            } else {
                                android.os.LocaleList.getEmptyLocaleList()
                            }
                    }
                }
                expanded.value = false
                // Restart the hosting activity with its launch intent so the new locale takes effect.
                var activityCtx: android.content.Context? = targetContext
                // Walks down the ContextWrapper chain to find the Activity. If none is found, the
                // loop ends and no restart happens.
                while (activityCtx is android.content.ContextWrapper) {
                    if (activityCtx is android.app.Activity) {
                        val activity: android.app.Activity = activityCtx
                        val launchIntent = activity.intent
                        activity.finish()
                        // The activity is finished and then relaunched with the same intent it was
                        // started with.
                        activity.startActivity(launchIntent)
                        break
                    }
                    activityCtx = activityCtx.baseContext
                }
            }
            10 -> {
                val uiState = target as SubscriptionUiState
                val selectedTier = state as MutableState<Boolean>
                val viewModel: SubscriptionViewModel =
                    payload as SubscriptionViewModel
                // An unauthenticated user only gets the flag set to true; purchase is never
                // called.
                if (!uiState.isAuthenticated) {
                    selectedTier.value =
                        true
                } else {
                    // The tier to buy is read from the viewModel slot, and the view model itself
                    // from payload.
                    viewModel.purchase(
                        context as
                                Context, this.viewModel as SubscriptionTier
                    )
                }
            }
            11 -> {
                val voiceState = target as VoiceSettingsViewModel
                val status = payload as VoicePackDefinition
                val currentTier = viewModel as State<List<VoicePackDefinition>>
                val selectedPack = context as State<SubscriptionTier>
                val viewModel = state as MutableState<Boolean>
                // Tiers that can use all voices skip this check. Other tiers are blocked only when
                // currentTier's list is non-empty and holds no entry with this pack's id. In that
                // case the flag is set and the method returns before selecting or installing
                // anything.
                if (!selectedPack.value.canUseAllVoices()) {
                    // An empty list does not block the pack, so it goes on to be selected and
                    // installed.
                    val isFree = currentTier.value.isEmpty()
                    if (!isFree && currentTier.value.none { it.id == status.id }) {
                        viewModel.value = true
                        return
                    }
                }
                // The pack is selected before install() is called.
                voiceState.selectPack(status.id)
                voiceState.install()
            }

            else -> {
                // Any actionId not matched above, including negatives, lands here: compose-ui's Popup
                // hands its current parameters to its PopupLayout.
                val popupLayout = target as PopupLayout
                val onDone = payload as (() -> Unit)?
                val properties = context as PopupProperties
                val testTag = viewModel as String
                val layoutDirection = state as LayoutDirection
                // onDone may be null, and all four values are passed through unchanged.
                popupLayout.updateParameters(onDone, properties, testTag, layoutDirection)
            }
        }
    }
}

/** The plugin sheet's Export: the plugin's JSON pack handed to another app through the share sheet. */
private suspend fun sharePluginExport(viewModel: PluginManagerViewModel, plugin: Plugin, context: Context) {
    // The JSON comes from the view model's exportPlugin and is sent as plain EXTRA_TEXT with the
    // application/json MIME type.
    val json = viewModel.exportPlugin(plugin)
    val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("application/json")
        .putExtra(android.content.Intent.EXTRA_TEXT, json)
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity. The
    // chooser is titled with the plugin's name.
    context.startActivity(android.content.Intent.createChooser(send, plugin.name).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
}
