package app.chat.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.veldafen.ai.domain.model.SubscriptionTier

// Builds the chat list: navigation section, title, empty states and one entry per chat.
class ChatListContent2(
    private val items: List<ChatListItem2>,
    private val chatsState: MutableState<List<Any>>,
    private val onNavItemClick: () -> Unit,
    private val onHistoryClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val onProfileClick: () -> Unit,
    private val onUpgradeClick: () -> Unit,
    private val onHelpClick: () -> Unit,
    private val onLogoutClick: () -> Unit,
    private val appState: AppUiColors,
    private val tier: SubscriptionTier,
    private val searchQuery: MutableState<String>,
    private val isSearching: Boolean,
    private val hasResults: Boolean,
    private val searchText: String,
    private val onChatSelected: (Any) -> Unit,
    private val selectedChat: MutableState<List<Any>>,
    private val selection: MutableState<List<Any>>,
) {

    /**
     * Items are emitted in a fixed order: top spacer, navigation, section title, then the empty
     * states or chats, then the bottom spacer. The fixed string keys must never equal a chat id,
     * because keys in one lazy list must be unique.
     */
    operator fun invoke(scope: LazyListScope) {
        scope.item(key = "top_spacer") {
            TopSpacer()
        }

        scope.item(key = "nav_items_section") {
            NavItemsSection(
                chatsState,
                onNavItemClick,
                onHistoryClick,
                onSettingsClick,
                onProfileClick,
                onUpgradeClick,
                onHelpClick,
                onLogoutClick,
                appState,
                tier
            )
        }

        scope.item(key = "section_title") {
            SectionTitleItem(appState, searchQuery)
        }

        // An empty list shows only the no-chats state. Otherwise the no-search-results item is
        // always emitted, and isSearching and hasResults are left to it.
        if (items.isEmpty()) {
            scope.item(key = "no_chats_empty_state") {
                NoChatsEmptyState(appState = appState)
            }
        } else {
            scope.item(key = "no_search_results_empty_state") {
                NoSearchResultsEmptyState(
                    isSearching = isSearching,
                    hasResults = hasResults,
                    appState = appState
                )
            }

            // Keys come from chat ids, so ids must be unique within items.
            scope.items(
                count = items.size,
                key = { items[it].id },
                contentType = { items[it].id },
                itemContent = { index ->
                    ChatListItem(
                        items,
                        index,
                        searchText,
                        searchQuery,
                        isSearching,
                        appState,
                        onChatSelected,
                        onNavItemClick,
                        selectedChat,
                        chatsState,
                        selection
                    )
                }
            )
        }

        scope.item(key = "bottom_spacer") {
            BottomSpacer()
        }
    }
}
