/*
 * Renders the drawer's actions as a column of full-width clickable text rows, each label paired
 * with the callback passed for it; colours come from currentAppColors(), and every row shares 12
 * dp padding and 15 sp text.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.theme.currentAppColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.SubscriptionTier

/** The drawer's actions (SettingsListContent kind 0), one row each; the subscribe row shows [tier]. */
@Composable
fun ChatDrawerItems(
    onNewChat: () -> Unit,
    onChatsClick: () -> Unit,
    onModelClick: () -> Unit,
    onPlusClick: () -> Unit,
    onSubscribe: () -> Unit,
    onProfileClick: () -> Unit,
    onSettingsClick: () -> Unit,
    appColors: AppColors,
    tier: SubscriptionTier,
) {
    val colors = currentAppColors()
    Column {
        // Rows appear in list order. Only the subscribe row takes its label from tier.displayName
        // instead of a string resource, so its text changes with the tier passed in while the
        // others stay fixed.
        listOf(
            stringResource(R.string.menu_new_chat) to onNewChat,
            stringResource(R.string.menu_recents) to onChatsClick,
            stringResource(R.string.models_title) to onModelClick,
            stringResource(R.string.upgrade) to onPlusClick,
            tier.displayName to onSubscribe,
            stringResource(R.string.account_title) to onProfileClick,
            stringResource(R.string.menu_settings) to onSettingsClick,
        ).forEach { (label, onClick) ->
            Text(label, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp), color = colors.text, fontSize = 15.sp)
        }
    }
}
