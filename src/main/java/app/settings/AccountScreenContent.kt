/*
 * Populates a lazy list for the account screen, choosing its items by whether a user is present.
 * Each item is registered through LazyListScope.T under a fixed string key and wraps a content
 * lambda in u0.a_2 with true and a constant number. The view model, context and state holders from
 * the constructor are only passed on to those lambdas, so this class keeps no state of its own and
 * decides only which section receives which holders.
 */
package app.settings

import android.content.Context
import app.chat.ui.ScreenContentLambda
import app.chat.ui.SheetContentLambda
import app.lambdas.ScreenContentLambda3
import app.notebook.ui.NotebookItemContent
import app.theme.AppUiColors
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.presentation.settings.AccountViewModel
import y.LazyListScope

// Fills the account list: the sign-in content when signed out, otherwise the profile, sync, recovery and action sections.
class AccountScreenContent(
    val user: AuthUser?,
    val cloudState: AppUiColors,
    val viewModel: AccountViewModel,
    val context: Context,
    val syncState: m0.a1_2<*>,
    val providerState: m0.a1_2<*>,
    val signInState: m0.a1_2<*>,
    val deleteState: m0.a1_2<*>,
    val signOutState: m0.a1_2<*>,
    val recoveryState: m0.a1_2<*>,
    val cloudSyncState: m0.a1_2<*>,
    val logoutState: m0.a1_2<*>,
    val deleteAccountState: m0.a1_2<*>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // A null user yields exactly one item; a non-null user yields four, in the order below, so
        // the two layouts never mix.
        if (user == null) {
            LazyListScope.T(
                lazyColumn,
                "signed_out_content",
                u0.a_2(
                    true,
                    -2032948757,
                    SheetContentLambda(
                        cloudState,
                        viewModel,
                        context,
                        syncState,
                        providerState,
                        signInState,
                        deleteState,
                        signOutState,
                        recoveryState
                    )
                )
            )
        } else {
            // The profile card is the only section given the user itself; recoveryState reaches
            // both the cloud sync and the recovery sections.
            LazyListScope.T(lazyColumn, "profile_card", u0.a_2(true, -880080460, ScreenContentLambda(viewModel, user, cloudState, 10)))
            LazyListScope.T(lazyColumn, "cloud_sync_section", u0.a_2(true, -1394303125, ScreenContentLambda3(cloudState, viewModel, cloudSyncState, recoveryState, 7)))
            LazyListScope.T(lazyColumn, "recovery_section", u0.a_2(true, 1899608300, ScreenContentLambda(cloudState, viewModel, recoveryState, 11)))
            // logoutState and deleteAccountState reach only this last section.
            LazyListScope.T(lazyColumn, "account_actions_section", u0.a_2(true, 898552429, NotebookItemContent(cloudState, logoutState, deleteAccountState, 1)))
        }
    }
}
