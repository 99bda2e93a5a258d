package app.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.appearance.ComposeContentLambda
import app.asset.ImageAsset
import app.chat.ui.ScreenContentLambda
import app.chat.ui.SettingsContentLambda2
import app.chat.ui.SettingsListContent
import app.domain.UpdateManager
import app.theme.AppUiColors
import app.ui.blocks.ComposableBlock
import kotlinx.coroutines.CoroutineScope

/**
 * Fills a LazyListScope with five items in a fixed order: the profile card, the promo card, the AI
 * engine group, the preferences group and the account group.
 */
class AccountSettingsContent(
    private val profileRepository: AppUiColors,
    private val onProfileEdit: () -> Unit,
    private val profileHolder: ImageAsset,
    private val profileValue: MutableState<Any?>,
    private val displayName: String,
    private val email: String,
    private val onPromoClick: () -> Unit,
    private val promoState: State<Any?>,
    private val onAiEngineA: () -> Any?,
    private val onAiEngineB: () -> Any?,
    private val aiEngineState: () -> Any?,
    private val aiEngineValue: () -> Any?,
    private val aiEngineKey: () -> Any?,
    private val aiEngineLabel: () -> Any?,
    private val onPreferenceA: () -> Any?,
    private val preferenceKey: String,
    private val onPreferenceB: () -> Any?,
    private val onPreferenceC: () -> Any?,
    private val preferencesRepository: UpdateManager,
    private val coroutineScope: CoroutineScope,
    private val onNavigate: (Any?) -> Unit,
    private val context: Context,
    private val accountState: MutableState<Any?>,
    private val accountFlags: State<Any?>
) : (LazyListScope) -> kotlin.Unit {
    /**
     * Unit.also makes invoke return Unit, which matches the function type this class implements.
     */
    override fun invoke(scope: LazyListScope) = Unit.also {
        val profileCard = SettingsContentLambda2(profileRepository, onProfileEdit, profileHolder, profileValue, displayName, email)
        // Keys must be unique within one list, and Compose rejects duplicates. The lazy list uses
        // them to keep each item's state when items shift.
        scope.item(key = "profile_card", content = ComposableBlock(true, 483893886, profileCard))
        val promoCard = ScreenContentLambda(profileRepository, onPromoClick, promoState, 16)
        scope.item(key = "promo_card", content = ComposableBlock(true, 809756981, promoCard))
        val aiEngineGroup = SettingsContentLambda2(onAiEngineA, onAiEngineB, aiEngineState, aiEngineValue, aiEngineKey, aiEngineLabel)
        scope.item(key = "group_ai_engine", content = ComposableBlock(true, 694049206, aiEngineGroup))
        val preferencesGroup = SettingsListContent(onPreferenceA, preferenceKey, onPreferenceB, onPreferenceC, preferencesRepository, coroutineScope, onNavigate, context, accountState, accountFlags)
        scope.item(key = "group_preferences", content = ComposableBlock(true, 578341431, preferencesGroup))
        // The account group reuses onProfileEdit and onPromoClick, which the first two cards also
        // use.
        val accountGroup = ComposeContentLambda(onProfileEdit, 14, onPromoClick)
        scope.item(key = "group_account", content = ComposableBlock(true, 462633656, accountGroup))
    }
}
