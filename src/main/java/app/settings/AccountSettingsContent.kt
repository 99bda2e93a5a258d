/*
 * Builds the settings screen as a function applied to a LazyListScope, adding five keyed items in
 * this order: a profile card, a promo carousel, an AI-engine section, a preferences group handed
 * off to SettingsListContent, and an account section. All data and callbacks come in through the
 * constructor. The class keeps no state of its own and only reads the Compose state holders it is
 * given. A caller passes it the scope of a lazy list, so each item composes only when shown, and
 * the fixed keys keep each item's identity across recompositions.
 */
package app.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import app.chat.ui.PromoCarousel
import app.chat.ui.SettingsListContent
import app.domain.UpdateManager
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.UpdateCheckState
import kotlinx.coroutines.CoroutineScope

/**
 * Because the class implements (LazyListScope) -> Unit, an instance can be passed wherever a
 * lazy-list builder lambda is expected. Two callbacks are used twice: onOpenAccount serves the
 * profile card and the account row, and onPromoClick serves the carousel and the subscription row.
 */
class AccountSettingsContent(
    private val colors: AppUiColors,
    private val onOpenAccount: () -> Unit,
    private val avatar: ImageBitmap?,
    private val avatarIndex: MutableIntState,
    private val showEditProfile: MutableState<Boolean>,
    private val email: String,
    private val displayName: String,
    private val onPromoClick: () -> Unit,
    private val promoState: State<SubscriptionUiState>,
    private val onModels: () -> Unit,
    private val onMemory: () -> Unit,
    private val onCloud: () -> Unit,
    private val onVoice: () -> Unit,
    private val onPlugins: () -> Unit,
    private val onDevice: () -> Unit,
    private val onAppearance: () -> Unit,
    private val languageName: String,
    private val onSecurity: () -> Unit,
    private val onDataControls: () -> Unit,
    private val updateManager: UpdateManager?,
    private val coroutineScope: CoroutineScope,
    private val onLanguageChanged: (String) -> Unit,
    private val context: Context,
    private val showLanguages: MutableState<Boolean>,
    private val updateState: State<UpdateCheckState>
) : (LazyListScope) -> kotlin.Unit {
    /**
     * Unit.also runs the block and returns Unit, which matches the function type. Every key below
     * must stay unique within the list.
     */
    override fun invoke(scope: LazyListScope) = Unit.also {
        scope.item(key = "profile_card") {
            // avatarIndex.intValue is read inside the item's content, so the read happens while
            // this item composes, not when the list is built.
            ProfileCard(colors, onOpenAccount, avatar, avatarIndex.intValue, showEditProfile, email, displayName)
        }
        // The State holder itself is passed rather than its value, so the carousel reads the
        // current promo state when it composes.
        scope.item(key = "promo_card") { PromoCarousel(colors, onPromoClick, promoState) }
        scope.item(key = "group_ai_engine") {
            // stringResource is composable, so the section's titles are resolved inside the item
            // content and not when invoke runs.
            SettingsSection(
                stringResource(R.string.settings_header_ai_engine),
                listOf(
                    SettingsRowData(R.drawable.ic_lucide_cpu, stringResource(R.string.models_title), null, onModels),
                    SettingsRowData(R.drawable.ic_lucide_lightbulb, stringResource(R.string.settings_item_memory), null, onMemory),
                    SettingsRowData(R.drawable.ic_lucide_cloud, stringResource(R.string.cloud_providers_title), null, onCloud),
                    SettingsRowData(R.drawable.ic_lucide_mic, stringResource(R.string.settings_item_voice), null, onVoice),
                    SettingsRowData(R.drawable.ic_lucide_puzzle, stringResource(R.string.plugins_title), null, onPlugins),
                    SettingsRowData(R.drawable.ic_lucide_zap, stringResource(R.string.settings_item_device), null, onDevice),
                ),
            )
        }
        scope.item(key = "group_preferences") {
            // A new SettingsListContent is built each time this item composes and is applied at
            // once to this item's receiver. The preference rows, such as language, security and
            // update checks, are laid out there.
            SettingsListContent(onAppearance, languageName, onSecurity, onDataControls, updateManager, coroutineScope, onLanguageChanged, context, showLanguages, updateState)(this)
        }
        // The account group leads to the account and the plans, as the first two cards do.
        scope.item(key = "group_account") {
            SettingsSection(
                stringResource(R.string.settings_header_account),
                listOf(
                    SettingsRowData(R.drawable.ic_account_shield, stringResource(R.string.account_title), null, onOpenAccount),
                    SettingsRowData(R.drawable.ic_lucide_sparkles, stringResource(R.string.settings_item_subscription), null, onPromoClick),
                ),
            )
        }
    }
}
