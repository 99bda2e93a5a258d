/*
 * Draws the app's side drawer: a fading panel over a scrim with search, a new-chat row, the chat
 * list, per-chat options and the account row. DrawerContent owns the UI state (search open, query,
 * whose options are open, which dialog is open) and hands the same MutableState objects down to
 * DrawerPanel and its children, which read and write them. The back handler unwinds that state
 * innermost first. Opening a chat's options sets optionsChatId, and rename also sets
 * optionsDialog; the rename dialog needs both.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.AppUiColors
import app.theme.currentAppColors
import app.ui.components.AppIconButton

import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * Each entry pairs a key with a label string and an icon. NavItemsSection draws them in this order
 * and hands the tapped NavItem back as is.
 */
val menuItems = listOf(
    NavItem("saved", R.string.menu_saved_messages, R.drawable.ic_lucide_bookmark),
    NavItem("notebooks", R.string.menu_notebooks, R.drawable.ic_lucide_notebook_pen),
    NavItem("studio", R.string.menu_image_studio, R.drawable.ic_lucide_image),
    NavItem("plugins", R.string.menu_plugins, R.drawable.ic_lucide_puzzle),
    NavItem("personality", R.string.menu_personality, R.drawable.ic_personalization),
    NavItem("settings", R.string.menu_settings, R.drawable.ic_lucide_settings)
)

/**
 * Keeps the drawer's UI state across recompositions and draws the panel only while forceExpanded
 * is true. With it false, nothing is drawn and back presses are not intercepted.
 */
@Composable
fun DrawerContent(
    forceExpanded: Boolean,
    onClose: () -> Unit,
    chats: List<ChatSession>,
    currentChatId: String?,
    onSelectChat: (String) -> Unit,
    onNewChat: () -> Unit,
    onDeleteChat: (String) -> Unit,
    onRenameChat: (String, String) -> Unit,
    onPinChat: (String, Boolean) -> Unit,
    // Offered in a chat's options only when given.
    onArchiveChat: ((String) -> Unit)? = null,
    onShareChat: ((String) -> Unit)? = null,
    onExportChat: ((String) -> Unit)? = null,
    onNavigate: () -> Unit,
    onMenuNavigate: (NavItem) -> Unit,
    currentTier: SubscriptionTier,
    userName: String? = "User",
    userPhoto: ImageBitmap?,
    userEmail: String?,
    modifier: Modifier = Modifier
) {
    val colors = currentAppColors()
    // True while the search field replaces the search button in the header.
    val isExpanded = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    // Id of the chat whose options row is open, or null. An id no longer in chats shows no row.
    val optionsChatId = remember { mutableStateOf<String?>(null) }
    // Name of the dialog open for that chat. Only "rename" is acted on.
    val optionsDialog = remember { mutableStateOf<String?>(null) }
    // Shared with the search field so the effect below can focus it.
    val focusRequester = remember { FocusRequester() }

    // Focus the search field whenever search is opened
    LaunchedEffect(isExpanded.value) {
        // The effect restarts on every change of isExpanded. On the change to false it does
        // nothing.
        if (isExpanded.value) focusRequester.requestFocus()
    }

    // A query of spaces counts as no filter: "  " trims to length 0, so every chat stays listed
    // and hasResults is true.
    val hasFilter = searchQuery.value.trim().length > 0
    val query = searchQuery.value
    // Recomputed only when chats or the query change. A trimmed, case-insensitive match is used,
    // e.g. " rec" matches the title "Recipe ideas". A filter over an empty list gives false.
    val hasResults = remember(chats, query, hasFilter) {
        if (hasFilter) {
            chats.isNotEmpty() && chats.any { session ->
                session.title.contains(searchQuery.value.trim(), ignoreCase = true)
            }
        } else {
            true
        }
    }

    // Back is intercepted only while the drawer is shown.
    if (forceExpanded) {
        // Back closes the innermost open layer first, then the drawer itself
        AppBackHandler(onBack = {
            when {
                // A rename dialog closes first and leaves that chat's options open.
                optionsDialog.value != null -> optionsDialog.value = null
                optionsChatId.value != null -> optionsChatId.value = null
                // Leaving search also clears the query, so the full list returns.
                isExpanded.value -> {
                    isExpanded.value = false
                    searchQuery.value = ""
                }
                else -> onClose()
            }
        })
    }

    // Fades in and out over 180 ms. The panel is still drawn while it fades out.
    AnimatedVisibility(
        visible = forceExpanded,
        enter = fadeIn(tween(180)),
        exit = fadeOut(tween(180))
    ) {
        // Arguments are positional, and several share a type, such as the String callbacks and the
        // two MutableState<String?> values. The order here must follow DrawerPanel's parameter
        // list exactly.
        DrawerPanel(
            colors,
            forceExpanded,
            onClose,
            modifier,
            onDeleteChat,
            optionsChatId,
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
            optionsDialog,
            onNewChat,
            onMenuNavigate,
            userPhoto,
            userName,
            userEmail
        )
    }
}

/** A chat as the drawer lists it. */
typealias ChatListItem2 = ChatSession

/**
 * Wraps the activity BackHandler, which is enabled by default. Each call site registers an active
 * handler while it is composed.
 */
@Composable
fun AppBackHandler(onBack: () -> Unit) = BackHandler(onBack = onBack)

/**
 * The side panel over a scrim: the header (title and search, or the search field), new chat, the
 * menu entries and the chats, and the account row. A chat's options (rename, pin, delete) open
 * under it; renaming asks for the new title in a dialog.
 */
@Composable
fun DrawerPanel(
    colors: AppUiColors,
    forceExpanded: Boolean,
    onClose: () -> Unit,
    modifier: Modifier,
    onDeleteChat: (String) -> Unit,
    optionsChatId: MutableState<String?>,
    onRenameChat: (String, String) -> Unit,
    onPinChat: (String, Boolean) -> Unit,
    onArchiveChat: ((String) -> Unit)?,
    onShareChat: ((String) -> Unit)?,
    onExportChat: ((String) -> Unit)?,
    onNavigate: () -> Unit,
    currentTier: SubscriptionTier,
    chats: List<ChatSession>,
    hasFilter: Boolean,
    hasResults: Boolean,
    currentChatId: String?,
    onSelectChat: (String) -> Unit,
    isExpanded: MutableState<Boolean>,
    focusRequester: FocusRequester,
    searchQuery: MutableState<String>,
    optionsDialog: MutableState<String?>,
    onNewChat: () -> Unit,
    onMenuNavigate: (NavItem) -> Unit,
    userPhoto: ImageBitmap?,
    userName: String?,
    userEmail: String?,
) {
    // The scrim fills the screen and closes the drawer on tap. The panel covers 82% of the width,
    // so taps on the remaining strip land on the scrim.
    Box(Modifier.fillMaxSize().background(colors.scrim).clickable(onClick = onClose)) {
        Column(
            modifier.fillMaxHeight().fillMaxWidth(0.82f).background(colors.surfaceSolid)
                .clickable(enabled = false) {}.statusBarsPadding().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            DrawerHeaderRow(colors, isExpanded, focusRequester, searchQuery)
            // Starts a new chat first, then closes the drawer.
            DrawerRow(colors, R.drawable.ic_lucide_pencil, stringResource(R.string.menu_new_chat)) { onNewChat(); onClose() }
            LazyColumn(Modifier.weight(1f)) {
                // ChatListContent2 returns a list-building function, which is applied to this
                // LazyListScope. Choosing a chat selects it, then closes the drawer.
                ChatListContent2(
                    chats, optionsChatId, onMenuNavigate, colors, searchQuery, hasFilter, hasResults, currentChatId,
                    { id -> onSelectChat(id); onClose() },
                )(this)
            }
            // Looked up by id on each recomposition, so a chat that was just pinned or renamed
            // shows its current state in the options.
            val optionsChat = chats.firstOrNull { it.id == optionsChatId.value }
            if (optionsChat != null) {
                // The optional actions go in as label–callback pairs, and a null callback drops
                // its button.
                ChatOptionsRow(
                    colors, optionsChat, optionsChatId, optionsDialog, onPinChat, onDeleteChat,
                    listOf(R.string.menu_archive_chat to onArchiveChat, R.string.menu_share_chat to onShareChat,
                        R.string.menu_export_chat to onExportChat),
                )
            }
            // The account row calls onNavigate when tapped. The photo is left out when null.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onNavigate).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (userPhoto != null) Image(userPhoto, null, Modifier.size(32.dp).clip(CircleShape))
                Column(Modifier.weight(1f)) {
                    // A null or blank name shows the sign-in label instead, e.g. "  " gives that
                    // label. The default "User" shows as is.
                    Text(userName.orEmpty().ifBlank { stringResource(R.string.onboarding_sign_in_google) }, color = colors.text, maxLines = 1)
                    if (userEmail != null) Text(userEmail, color = colors.text2, fontSize = 12.sp, maxLines = 1)
                }
                // The tier's display name ends the row.
                Text(currentTier.displayName, color = colors.text2, fontSize = 12.sp)
            }
        }
    }
    // The dialog needs both a chat with open options and optionsDialog set to "rename". The chat
    // is looked up again here because the earlier lookup belongs to the Column's scope.
    val optionsChat = chats.firstOrNull { it.id == optionsChatId.value }
    if (optionsChat != null && optionsDialog.value == "rename") {
        // Dismissing closes only the dialog and leaves the chat's options open. Saving passes the
        // title as typed, without trimming, and closes both.
        RenameChatDialog(optionsChat.title, { optionsDialog.value = null }) { title ->
            onRenameChat(optionsChat.id, title)
            optionsDialog.value = null
            optionsChatId.value = null
        }
    }
}

/** The search button, or the search field while searching. */
@Composable
private fun DrawerHeaderRow(
    colors: AppUiColors,
    isExpanded: MutableState<Boolean>,
    focusRequester: FocusRequester,
    searchQuery: MutableState<String>,
) {
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // While searching, the header holds the icon, the field, a clear button and Cancel.
        // Otherwise it holds only a search button at the end.
        if (isExpanded.value) {
            Icon(painterResource(R.drawable.ic_lucide_search), null, Modifier.size(17.dp), tint = colors.textMuted)
            // This is the focusRequester that DrawerContent focuses when search opens.
            BasicTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                textStyle = TextStyle(color = colors.textPrimary, fontSize = 15.sp),
                singleLine = true,
                cursorBrush = SolidColor(colors.accent),
            )
            // Clear shows for any non-empty query, even one of spaces.
            if (searchQuery.value.isNotEmpty()) {
                AppIconButton(onClick = { searchQuery.value = "" }, contentDescription = stringResource(R.string.menu_clear_search)) {
                    Icon(painterResource(R.drawable.ic_lucide_x), null, Modifier.size(15.dp), tint = colors.textSecondary)
                }
            }
            // Cancel does what back does at this level: it leaves search and empties the query.
            Text(
                stringResource(R.string.btn_cancel),
                Modifier.clickable { isExpanded.value = false; searchQuery.value = "" }.padding(horizontal = 4.dp),
                color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        } else {
            // The spacer takes the free width, which pushes the search button to the end.
            Spacer(Modifier.weight(1f))
            AppIconButton(onClick = { isExpanded.value = true }, contentDescription = stringResource(R.string.menu_search_chats)) {
                Icon(painterResource(R.drawable.ic_lucide_search), null, Modifier.size(19.dp), tint = colors.textPrimary)
            }
        }
    }
}

/**
 * A full-width tappable row of an icon and a label. The new-chat entry and each menu entry use it.
 */
@Composable
private fun DrawerRow(colors: AppUiColors, icon: Int, label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(painterResource(icon), null, Modifier.size(18.dp), tint = colors.iconTint)
        Text(label, color = colors.text, fontSize = 15.sp)
    }
}

@Composable
fun TopSpacer() = Spacer(Modifier.height(4.dp))

@Composable
fun BottomSpacer() = Spacer(Modifier.height(16.dp))

/** The app's sections ([menuItems]), each opened through [onNavItemClick]. */
@Composable
fun NavItemsSection(onNavItemClick: (NavItem) -> Unit, colors: AppUiColors) {
    Column {
        menuItems.forEach { item ->
            DrawerRow(colors, item.iconRes, stringResource(item.labelRes)) { onNavItemClick(item) }
        }
    }
}

/** "Results" while a search is typed, else "Recents". */
@Composable
fun SectionTitleItem(colors: AppUiColors, searchQuery: MutableState<String>) {
    // isNotBlank matches the hasFilter rule, so a query of spaces still titles the list as
    // recents.
    Text(
        stringResource(if (searchQuery.value.isNotBlank()) R.string.menu_results else R.string.menu_recents),
        color = colors.text2, fontSize = 13.sp, modifier = Modifier.padding(8.dp),
    )
}

@Composable
fun NoChatsEmptyState(colors: AppUiColors) {
    Column(Modifier.padding(8.dp)) {
        Text(stringResource(R.string.menu_no_conversations_title), color = colors.text, fontSize = 15.sp)
        Text(stringResource(R.string.menu_no_conversations_desc), color = colors.text2, fontSize = 13.sp)
    }
}

/** Shown only while searching with no chat title matching. */
@Composable
fun NoSearchResultsEmptyState(isSearching: Boolean, hasResults: Boolean, colors: AppUiColors) {
    // Both must hold: a filter with no matching title. Without a filter, hasResults is true and
    // nothing is drawn.
    if (isSearching && !hasResults) {
        Column(Modifier.padding(8.dp)) {
            Text(stringResource(R.string.menu_no_search_results_title), color = colors.text, fontSize = 15.sp)
            Text(stringResource(R.string.menu_no_search_results_desc), color = colors.text2, fontSize = 13.sp)
        }
    }
}

/**
 * One chat: its title (a pinned chat marked), chosen on tap; the options button opens its
 * options under it ([optionsChatId] holds the chat whose options are open). While searching, a chat
 * whose title lacks the query is not drawn.
 */
@Composable
fun ChatListItem(
    items: List<ChatListItem2>,
    index: Int,
    currentChatId: String?,
    searchQuery: MutableState<String>,
    isSearching: Boolean,
    colors: AppUiColors,
    onChatSelected: (String) -> Unit,
    optionsChatId: MutableState<String?>,
) {
    // index must lie within items, or this lookup throws.
    val chat = items[index]
    // Uses the same trimmed, case-insensitive test as hasResults, so the rows and the empty state
    // agree. A chat that fails the test emits nothing.
    if (isSearching && !chat.title.contains(searchQuery.value.trim(), ignoreCase = true)) return
    // The open chat and the chat whose options are open are both highlighted.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (chat.id == currentChatId || chat.id == optionsChatId.value) colors.surface2 else Color.Transparent)
            .clickable { onChatSelected(chat.id) }.padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(chat.title, color = colors.text, maxLines = 1, modifier = Modifier.weight(1f))
        if (chat.isPinned) {
            Text(stringResource(R.string.menu_pinned), color = colors.text3, fontSize = 11.sp)
        }
        // Only one id is held. Tapping the same chat's button again closes its options, and
        // tapping another chat's button moves them there.
        IconButton(onClick = { optionsChatId.value = if (optionsChatId.value == chat.id) null else chat.id }) {
            Icon(painterResource(R.drawable.ic_lucide_ellipsis_vertical), stringResource(R.string.menu_chat_options),
                Modifier.size(16.dp), tint = colors.text2)
        }
    }
}

/** The options of the chat whose options are open, each closing them once done. */
@Composable
private fun ChatOptionsRow(
    colors: AppUiColors,
    chat: ChatSession,
    optionsChatId: MutableState<String?>,
    optionsDialog: MutableState<String?>,
    onPinChat: (String, Boolean) -> Unit,
    onDeleteChat: (String) -> Unit,
    others: List<Pair<Int, ((String) -> Unit)?>>,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // done wraps an action so the options close right after it runs.
        val done = { action: () -> Unit -> { action(); optionsChatId.value = null } }
        // Rename is not wrapped. The dialog finds its chat through optionsChatId, so clearing the
        // id here would keep the dialog from showing.
        TextButton(onClick = { optionsDialog.value = "rename" }) { Text(stringResource(R.string.menu_rename_chat), color = colors.text) }
        // Passes the flipped flag, e.g. a pinned chat sends false.
        TextButton(onClick = done { onPinChat(chat.id, !chat.isPinned) }) {
            Text(stringResource(if (chat.isPinned) R.string.menu_unpin_chat else R.string.menu_pin_chat), color = colors.text)
        }
        // Only callbacks that were given get a button, in list order.
        others.forEach { (label, action) ->
            if (action != null) TextButton(onClick = done { action(chat.id) }) { Text(stringResource(label), color = colors.text) }
        }
        // Delete comes last and uses the danger colour.
        TextButton(onClick = done { onDeleteChat(chat.id) }) { Text(stringResource(R.string.btn_delete), color = colors.danger) }
    }
}

/** Asks for a chat's new title; Save is offered once it is not blank. */
@Composable
private fun RenameChatDialog(title: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Set once from the title. A later change to title while the dialog is open does not reset the
    // text.
    val text = remember { mutableStateOf(title) }
    // The app's accent, not the scheme's primary: a custom accent (white by default) stays primary in the light theme.
    val buttonColors = ButtonDefaults.textButtonColors(contentColor = currentAppColors().accent)
    // Save stays disabled while the text is blank, e.g. "   ".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.menu_rename_chat)) },
        text = { OutlinedTextField(text.value, { text.value = it }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { onSave(text.value) }, enabled = text.value.isNotBlank(), colors = buttonColors) { Text(stringResource(R.string.btn_save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss, colors = buttonColors) { Text(stringResource(R.string.btn_cancel)) } },
    )
}
