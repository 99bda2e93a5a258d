/*
 * Runs one account-screen coroutine job against an AccountViewModel, chosen by the kind fixed at
 * construction. Kinds 0 to 4 collect an auth or sync flow into an AccountStateCollector. Kind 5
 * and every other value start a forced sync.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel

class AccountActionsLambda(
    private val kind: Int,
    private val viewModel: AccountViewModel
) {
    /**
     * Suspends for as long as the chosen work runs; for kinds 0 to 4 it returns only when the
     * collected flow completes.
     */
    suspend fun invoke() {
        // Each observed flow is handed to the collector for the same index.
        when (kind) {
            0 -> {
                viewModel.authRepository.authState.collect(AccountStateCollector(viewModel, 0))
            }
            1 -> {
                viewModel.authRepository.currentUser.collect(AccountStateCollector(viewModel, 1))
            }
            2 -> {
                viewModel.syncRepository.isSyncEnabled().collect(AccountStateCollector(viewModel, 2))
            }
            3 -> {
                viewModel.syncRepository.getSyncStatus().collect(AccountStateCollector(viewModel, 3))
            }
            4 -> {
                viewModel.syncRepository.getLastSyncTimestamp().collect(AccountStateCollector(viewModel, 4))
            }
            5 -> {
                // The import message is emitted before triggerSync is called, so listeners see it
                // ahead of the sync work.
                viewModel._events.emit("Recovery key imported! Syncing chats...")
                viewModel.syncRepository.triggerSync(true)
            }
            else -> {
                // Any kind outside 0 to 5 only forces the sync, without the import message.
                viewModel.syncRepository.triggerSync(true)
            }
        }
    }
}
