/*
 * Wraps SettingsScreen as a composable that forwards every callback, the theme-change handler, the
 * modifier, the update manager and both view models unchanged, adding no state or logic of its
 * own.
 */
package app.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.domain.UpdateManager
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

@Composable
fun AccountSettingsContent2(onEditProfile: () -> Unit, onChangePassword: () -> Unit, onSignOut: () -> Unit, onDeleteAccount: () -> Unit, onManageSubscription: () -> Unit, onBackup: () -> Unit, onRestore: () -> Unit, onLanguage: () -> Unit, onNotifications: () -> Unit, onPrivacy: () -> Unit, onHelp: () -> Unit, onAbout: () -> Unit, onThemeChanged: (String) -> Unit, paddingValues: Modifier, snackbarHost: UpdateManager, viewModel: AccountViewModel, subscriptionViewModel: SubscriptionViewModel) {
    // Arguments are passed by name, so their order here need not match SettingsScreen's parameter
    // list; any parameter it gains without a default has to be supplied here too.
    SettingsScreen(
        onEditProfile = onEditProfile,
        onChangePassword = onChangePassword,
        onSignOut = onSignOut,
        onDeleteAccount = onDeleteAccount,
        onManageSubscription = onManageSubscription,
        onBackup = onBackup,
        onRestore = onRestore,
        onLanguage = onLanguage,
        onNotifications = onNotifications,
        onPrivacy = onPrivacy,
        onHelp = onHelp,
        onAbout = onAbout,
        onThemeChanged = onThemeChanged,
        snackbarHost = snackbarHost,
        paddingValues = paddingValues,
        viewModel = viewModel,
        subscriptionViewModel = subscriptionViewModel
    )
}
