package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.ImageBitmap

import app.theme.currentAppColors

import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * Each entry pairs a string id with a label resource and an icon resource.
 */
val menuItems = listOf(
    NavItem("saved", R.string.menu_saved_messages, R.drawable.ic_lucide_bookmark),
    NavItem("notebooks", R.string.menu_notebooks, R.drawable.ic_lucide_notebook_pen),
    NavItem("studio", R.string.menu_image_studio, R.drawable.ic_lucide_image),
    NavItem("plugins", R.string.menu_plugins, R.drawable.ic_lucide_puzzle),
    NavItem("personality", R.string.menu_personality, R.drawable.ic_personalization),
    NavItem("settings", R.string.menu_settings, R.drawable.ic_lucide_settings)
)

@Composable
fun DrawerContent(
    forceExpanded: Boolean,
    onClose: () -> Unit,
    chats: List<ChatSession>,
    currentChatId: String?,
    onSelectChat: (String) -> Unit,
    onNewChat: () -> Unit,
    onDeleteChat: (String) -> Unit,
    onRenameChat: () -> Unit,
    onPinChat: () -> Unit,
    onArchiveChat: () -> Unit,
    onShareChat: () -> Unit,
    onExportChat: () -> Unit,
    onNavigate: () -> Unit,
    onMenuNavigate: () -> Unit,
    currentTier: SubscriptionTier,
    userName: String? = "User",
    userPhoto: ImageBitmap?,
    userEmail: String?,
    modifier: Modifier = Modifier
) {
    val colors = currentAppColors()
    // Remembered here, outside AnimatedVisibility, so search text and filters survive the panel
    // hiding and showing again while this function stays composed.
    val isExpanded = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val activeTag = remember { mutableStateOf<String?>(null) }
    val activeContentType = remember { mutableStateOf<String?>(null) }
    val focusRequester = remember { FocusRequester() }

    // Focus the search field whenever search is opened
    LaunchedEffect(isExpanded.value) {
        if (isExpanded.value) focusRequester.requestFocus()
    }

    // A query of only spaces counts as no filter.
    val hasFilter = searchQuery.value.trim().length > 0
    val activeFilterId = searchQuery.value
    // With no filter this is always true. With one, it is true only if some title contains the
    // query, ignoring case: "Ab" matches "lab notes".
    val hasResults = remember(chats, activeFilterId, hasFilter) {
        if (hasFilter) {
            chats.isNotEmpty() && chats.any { session ->
                session.title.contains(searchQuery.value, ignoreCase = true)
            }
        } else {
            true
        }
    }

    // Registered only while the drawer is shown, so back presses are not taken when it is hidden.
    if (forceExpanded) {
        // Back closes the innermost open layer first, then the drawer itself
        AppBackHandler(onBack = {
            when {
                activeContentType.value != null -> activeContentType.value = null
                activeTag.value != null -> activeTag.value = null
                isExpanded.value -> {
                    // Leaving search also empties the query, so reopening it starts blank.
                    isExpanded.value = false
                    searchQuery.value = ""
                }
                else -> onClose()
            }
        })
    }

    // Both the enter and exit transitions last 180 ms.
    AnimatedVisibility(
        visible = forceExpanded,
        enter = androidx.compose.animation.b_2.e(tween(180), 2),
        exit = androidx.compose.animation.b_2.f(tween(180), 2)
    ) {
        DrawerPanel(
            colors,
            forceExpanded,
            onClose,
            modifier,
            onDeleteChat,
            activeTag,
            onRenameChat,
            onPinChat,
            onArchiveChat,
            onShareChat,
            onExportChat,
            onNavigate,
            currentTier,
            chats,
            hasFilter,
            hasResults,
            currentChatId,
            onSelectChat,
            isExpanded,
            focusRequester,
            searchQuery,
            activeContentType,
            onNewChat,
            onMenuNavigate,
            userPhoto,
            userEmail
        )
    }
}
