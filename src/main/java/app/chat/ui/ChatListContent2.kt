/*
 * Fills a lazy list with fixed, keyed rows around the chats: a top spacer, the navigation section
 * and the section title come first. Next comes either a no-chats state, or a no-search-results row
 * followed by one row per chat. A bottom spacer comes last. The constructor captures all inputs,
 * and invoke only adds items to the LazyListScope it is given.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.theme.AppUiColors

// Builds the chat list: navigation section, title, empty states and one entry per chat.
class ChatListContent2(
    private val items: List<ChatListItem2>,
    // The chat whose options are open.
    private val optionsChatId: MutableState<String?>,
    private val onNavItemClick: (NavItem) -> Unit,
    private val colors: AppUiColors,
    private val searchQuery: MutableState<String>,
    private val isSearching: Boolean,
    private val hasResults: Boolean,
    private val currentChatId: String?,
    private val onChatSelected: (String) -> Unit,
) {

    operator fun invoke(scope: LazyListScope) {
        // Fixed string keys keep these rows' identity stable across recompositions, so they must
        // never equal any chat id used as a key below.
        scope.item(key = "top_spacer") {
            TopSpacer()
        }

        scope.item(key = "nav_items_section") {
            NavItemsSection(onNavItemClick, colors)
        }

        scope.item(key = "section_title") {
            SectionTitleItem(colors, searchQuery)
        }

        // With no chats, only the no-chats state is added. The no-search-results row and the chat
        // rows appear only for a non-empty list, and isSearching and hasResults are left for that
        // row to interpret.
        if (items.isEmpty()) {
            scope.item(key = "no_chats_empty_state") {
                NoChatsEmptyState(colors = colors)
            }
        } else {
            scope.item(key = "no_search_results_empty_state") {
                NoSearchResultsEmptyState(
                    isSearching = isSearching,
                    hasResults = hasResults,
                    colors = colors
                )
            }

            // Keys and content types both come from the chat id, so ids must be unique within
            // items, because a lazy list rejects duplicate keys. Each row receives the whole list
            // and its index rather than the item itself.
            scope.items(
                count = items.size,
                key = { items[it].id },
                contentType = { items[it].id },
                itemContent = { index ->
                    ChatListItem(
                        items,
                        index,
                        currentChatId,
                        searchQuery,
                        isSearching,
                        colors,
                        onChatSelected,
                        optionsChatId,
                    )
                }
            )
        }

        scope.item(key = "bottom_spacer") {
            BottomSpacer()
        }
    }
}
