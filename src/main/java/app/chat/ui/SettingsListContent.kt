/*
 * Builds one of two kinds of lazy-list item from a single set of untyped slots. Each public
 * constructor fixes kind and fills the slots with values of different types. kind 1 builds the
 * preferences section from its language, update and scope values. kind 0 casts the same slots back
 * into drawer callbacks, colors and a tier, and animates them by a collapsed flag. Those casts
 * succeed only for objects made by the matching constructor.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.settings.SettingsRowData
import app.settings.SettingsSection
import app.theme.AppColors
import app.theme.AppMotion
import app.update.UpdateChecker
import app.update.checkForUpdates
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.domain.model.UpdateCheckState
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy list item content. Kind 1 is the settings preferences section; kind 0
 * reuses the same slots for the drawer actions, colors and tier, shown while
 * the drawer is not collapsed.
 */
class SettingsListContent private constructor(
    private val kind: Int,
    private val onAppearanceClick: () -> Unit,
    private val selectedLanguage: Any?,
    private val onSecurityClick: () -> Unit,
    private val onDataControlsClick: () -> Unit,
    private val updateChecker: Any?,
    private val scope: Any?,
    private val showMessage: Function<*>,
    private val context: Any?,
    private val toggleState: MutableState<Boolean>,
    private val updateState: Any?,
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Sets kind 1. languageDialogState becomes toggleState, which the language row sets to true.
     */
    constructor(
        onAppearanceClick: () -> Unit,
        selectedLanguage: String,
        onSecurityClick: () -> Unit,
        onDataControlsClick: () -> Unit,
        updateChecker: UpdateChecker?,
        scope: CoroutineScope,
        showMessage: (String) -> Unit,
        context: Context,
        languageDialogState: MutableState<Boolean>,
        updateState: State<UpdateCheckState>,
    ) : this(
        1, onAppearanceClick, selectedLanguage, onSecurityClick, onDataControlsClick,
        updateChecker, scope, showMessage, context, languageDialogState, updateState,
    )

    /**
     * Sets kind 0, with the slots filled in a shifted order. onNewChat goes into
     * onAppearanceClick, onPlusClick into selectedLanguage, onChatsClick into onSecurityClick and
     * onModelClick into onDataControlsClick. onSubscribe, onProfileClick and onSettingsClick fill
     * updateChecker, scope and showMessage. appColors fills context, collapsedState fills
     * toggleState and tier fills updateState.
     */
    constructor(
        collapsedState: MutableState<Boolean>,
        onNewChat: () -> Unit,
        onChatsClick: () -> Unit,
        onModelClick: () -> Unit,
        onPlusClick: () -> Unit,
        onSubscribe: () -> Unit,
        onProfileClick: () -> Unit,
        onSettingsClick: () -> Unit,
        appColors: AppColors,
        tier: SubscriptionTier,
    ) : this(
        0, onNewChat, onPlusClick, onChatsClick, onModelClick,
        onSubscribe, onProfileClick, onSettingsClick, appColors, collapsedState, tier,
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(p1: LazyItemScope) {
        if (kind == 0) {
            // Reading the collapsed flag here subscribes to it, so toggling it recomposes this
            // item and plays the enter or exit animation.
            val collapsed = toggleState.value
            val easing = AppMotion.easeCurve
            AnimatedVisibility(
                visible = !collapsed,
                enter = fadeIn(tween(durationMillis = 220, easing = easing)) + expandVertically(AppMotion.sizeSpec()),
                exit = fadeOut(tween(durationMillis = 150, easing = easing)) + shrinkVertically(AppMotion.sizeSpec()),
            ) {
                // Given the slot order set by the kind 0 constructor, the arguments arrive in this
                // order: onNewChat, onChatsClick, onModelClick, onPlusClick, onSubscribe,
                // onProfileClick, onSettingsClick, appColors, tier.
                ChatDrawerItems(
                    onAppearanceClick,
                    onSecurityClick,
                    onDataControlsClick,
                    selectedLanguage as () -> Unit,
                    updateChecker as () -> Unit,
                    scope as () -> Unit,
                    showMessage as () -> Unit,
                    context as AppColors,
                    updateState as SubscriptionTier,
                )
            }
            // Returning here keeps the drawer kind from going on to build the settings rows.
            return
        }
        val prefsHeader = stringResource(R.string.settings_header_preferences)
        val appearanceLabel = stringResource(R.string.settings_item_appearance)
        val appearanceRow = SettingsRowData(iconRes = R.drawable.ic_lucide_palette, label = appearanceLabel, value = null, onClick = onAppearanceClick)
        val languageLabel = stringResource(R.string.settings_item_language)
        val languageName = selectedLanguage as String
        // Remembered without keys. toggleState is fixed for this instance, so one lambda is
        // enough, and clicking the row sets the dialog flag to true.
        val onLanguageClick = remember { { toggleState.value = true } }
        val languageRow = SettingsRowData(iconRes = R.drawable.ic_lucide_languages, label = languageLabel, value = languageName, onClick = onLanguageClick)
        val securityLabel = stringResource(R.string.settings_item_security)
        val securityRow = SettingsRowData(iconRes = R.drawable.ic_account_lock, label = securityLabel, value = null, onClick = onSecurityClick)
        val dataControlsLabel = stringResource(R.string.settings_item_data_controls)
        val dataControlsRow = SettingsRowData(iconRes = R.drawable.ic_lucide_shield_check, label = dataControlsLabel, value = null, onClick = onDataControlsClick)
        val updatesLabel = stringResource(R.string.settings_item_updates)
        // Reading State.value subscribes to update checks; only the Available state replaces the
        // version label with the badge text.
        val updateCheck = (updateState as State<*>).value
        val versionString = if (updateCheck is UpdateCheckState.Available) stringResource(R.string.update_available_badge) else "v1.0.5"
        // The checker may be null. checkForUpdates is called without a safe call, so it must
        // accept a nullable receiver.
        val updater = updateChecker as UpdateChecker?
        val coroutineScope = scope as CoroutineScope
        val onMessage = showMessage as (String) -> Unit
        val appContext = context as Context
        // The click lambda is rebuilt only when the checker, scope, message callback or context
        // changes.
        val onUpdatesClick = remember(updater, coroutineScope, onMessage, appContext) {
            { updater.checkForUpdates(coroutineScope, appContext, onMessage) }
        }
        val updateRow = SettingsRowData(iconRes = R.drawable.ic_lucide_download, label = updatesLabel, value = versionString, onClick = onUpdatesClick)
        // The rows appear in the section in this list order.
        val rows = listOf(appearanceRow, languageRow, securityRow, dataControlsRow, updateRow)
        SettingsSection(title = prefsHeader, items = rows)
    }
}
