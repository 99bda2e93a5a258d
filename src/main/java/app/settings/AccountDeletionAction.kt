/*
 * Runs one of two account-cleanup operations as extensions on AccountViewModel, which gives them
 * direct access to its repositories, DAOs and state, and reports each outcome through its UI state
 * or its one-shot event stream.
 */
package app.settings

import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.flow.update

/**
 * Handles the two destructive account-cleanup operations (clear cloud data, delete
 * account).
 */
@JvmInline
internal value class AccountDeletionAction(private val kind: Int) {
  suspend fun AccountViewModel.run() {
    // Kind 0 clears cloud data; any other value, such as 1 or -5, deletes the account.
    if (kind == 0) clearCloudData() else deleteAccount()
  }

  private suspend fun AccountViewModel.clearCloudData() {
    val result = syncRepository.clearCloudData()
    if (result.isFailure) {
      val e = result.exceptionOrNull()!!
      _uiState.update { state ->
        state.copy(
          authErrorMessage = "Failed to clear cloud data: ${e.localizedMessage}",
        )
      }
    } else {
      _events.emit("Cloud data cleared successfully.")
    }
  }

  private suspend fun AccountViewModel.deleteAccount() {
    authRepository.deleteAccount()
    // Failures in local-table cleanup are caught and discarded, so the deleting flag still resets
    // and the event still emits.
    runCatching {
      chatDao.deleteAll()
      messageDao.deleteAll()
      savedMessageDao.deleteAll()
      syncTombstoneDao.clear()
      notebookRepository.clearAllNotebooks()
    }
    _uiState.update { state ->
      state.copy(
        isDeletingAccount = false,
      )
    }
    _events.emit("Account deleted.")
  }
}
