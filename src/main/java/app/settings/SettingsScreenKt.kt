/*
 * Builds the settings screen. SettingsScreen gathers profile data from SharedPreferences, local
 * avatar files and the account view model, then picks the name, handle and avatar to show. It
 * passes these, along with the navigation callbacks, into a scrolling list. Two bottom sheets, one
 * for profile editing and one for language choice, open from boolean states that the list content
 * receives and that each sheet resets on dismiss. SettingsSection draws one titled group of rows
 * whose corner shapes follow each row's position in the group.
 */
package app.settings

import androidx.activity.compose.BackHandler
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.UpdateCheckState
import com.veldafen.ai.presentation.settings.AccountViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import app.domain.UpdateManager
import app.theme.currentAppColors
import app.ui.components.AppBottomSheet
import app.ui.components.AppIconButton
import app.ui.components.IconButtonShape
import app.ui.components.groupedItemShape
import app.ui.components.pressScale
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Two-color pairs picked by the stored avatar index. SettingsScreen clamps that index to
 * 0..lastIndex, so with five entries a stored 7 becomes 4 and a stored -1 becomes 0.
 */
val avatarGradients: List<List<Color>> = listOf(
    listOf(Color(4286428415L), Color(4288384255L)),
    listOf(Color(4284408016L), Color(4286428415L)),
    listOf(Color(4294941323L), Color(4294929032L)),
    listOf(Color(4294366053L), Color(4294811781L)),
    listOf(Color(4288777425L), Color(4294689515L))
)

/**
 * Shown by name and matched by localeTag against the "app_locale" preference. A stored tag not
 * found here is labelled "English" unless the tag is "system".
 */
val languages: List<LanguageOption> = listOf(
    LanguageOption("English", "en"),
    LanguageOption("Español", "es"),
    LanguageOption("Português (Brasil)", "pt-BR"),
    LanguageOption("Deutsch", "de"),
    LanguageOption("Français", "fr"),
    LanguageOption("Italiano", "it"),
    LanguageOption("简体中文", "zh-CN"),
    LanguageOption("日本語", "ja"),
    LanguageOption("한국어", "ko"),
    LanguageOption("Русский", "ru"),
    LanguageOption("हिन्दी", "hi")
)

/**
 * Owns the screen's UI state (header name and email overrides, avatar index, custom avatar, sheet
 * visibility, language code) and hands the MutableState holders to child composables, which can
 * change them directly. The view models default to Hilt-provided instances. When updateManager is
 * null, an idle flow stands in for its check state.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateModels: () -> Unit,
    onNavigateCloud: () -> Unit,
    onNavigateVoice: () -> Unit,
    onNavigatePlugins: () -> Unit,
    onNavigateDevice: () -> Unit,
    onNavigateAppearance: () -> Unit,
    onNavigateSecurity: () -> Unit,
    onNavigateDataControls: () -> Unit,
    onNavigateAccount: () -> Unit,
    onNavigateSubscription: () -> Unit,
    onNavigateMemory: () -> Unit,
    onLanguageChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    updateManager: UpdateManager? = null,
    accountViewModel: AccountViewModel = hiltViewModel(),
    subscriptionViewModel: SubscriptionViewModel = hiltViewModel()
) {
    val colors = currentAppColors()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Mode 0 is Context.MODE_PRIVATE. remember keeps the same preferences object across
    // recompositions.
    val prefs = remember { context.getSharedPreferences("profile_preferences", 0) }
    val localePrefs = remember { context.getSharedPreferences("locale_preferences", 0) }
    // remember keeps the fallback flow stable, so collectAsState does not restart collection on
    // every recomposition.
    val checkState: StateFlow<UpdateCheckState> = updateManager?.checkState ?: remember { MutableStateFlow(UpdateCheckState.Idle) }
    val checkStateValue = checkState.collectAsState()
    val accountUiState = accountViewModel.uiState.collectAsState()
    val subscriptionUiState = subscriptionViewModel.uiState.collectAsState()
    val profile = accountUiState.value.currentUser

    // These preferences are read only on first composition. Later changes reach the header through
    // these state holders, which are also passed to ProfileEditSheet.
    val headerName = remember { mutableStateOf(prefs.getString("custom_user_name", null)) }
    val headerEmail = remember { mutableStateOf(prefs.getString("custom_username", null)) }
    val avatarIndex = remember { mutableIntStateOf(prefs.getInt("avatar_gradient_index", 0).coerceIn(0, avatarGradients.lastIndex)) }
    // runCatching plus decodeFile's null result turn a missing or unreadable file into null
    // instead of a crash. The file is read once per composition lifetime.
    val customAvatar = remember {
        mutableStateOf<ImageBitmap?>(
            runCatching {
                val customAvatarFile = File(context.filesDir, "custom_profile_avatar.png")
                if (customAvatarFile.exists()) BitmapFactory.decodeFile(customAvatarFile.absolutePath)?.asImageBitmap() else null
            }.getOrNull()
        )
    }

    // Keyed on the raw field, so trimming reruns only when the profile's value changes.
    val profileName = remember(profile?.displayName) { profile?.displayName?.trim() }
    val profileEmail = remember(profile?.email) { profile?.email?.trim() }
    val profileAvatarUrl = remember(profile?.avatarUrl) { profile?.avatarUrl?.trim() }

    // Avatar of the signed-in user: shown from the local cache first, then refreshed for the current URL
    val avatarContext = LocalContext.current
    val cachedAvatarKey = remember(profileAvatarUrl) { profileAvatarUrl?.trim() }
    // A missing or blank URL means no remote avatar: no cache file is read and no effect is
    // launched.
    val remoteAvatar: ImageBitmap? = if (cachedAvatarKey != null && !cachedAvatarKey.isBlank()) {
        // One fixed file name serves whatever URL is current. The key only forces the file to be
        // re-read when the URL changes.
        val cachedFile = remember(cachedAvatarKey) { File(avatarContext.filesDir, "cached_user_avatar.png") }
        val cachedAvatar = remember(cachedAvatarKey) {
            // A zero-length file is treated like a missing one.
            if (cachedFile.exists() && cachedFile.length() > 0L) {
                runCatching { BitmapFactory.decodeFile(cachedFile.absolutePath)?.asImageBitmap() }.getOrNull()
            } else null
        }
        // Starts from the cached bitmap, so an image can show before the refresh finishes.
        val avatarBitmap = remember(cachedAvatarKey) { mutableStateOf<ImageBitmap?>(cachedAvatar) }
        // Restarts, cancelling the previous run, whenever the URL changes. refreshCachedAvatar
        // receives the state holder whose value is returned below.
        LaunchedEffect(cachedAvatarKey) {
            refreshCachedAvatar(cachedFile, cachedAvatarKey, avatarBitmap)
        }
        avatarBitmap.value
    } else null

    // An avatar picked on the device wins over the account's picture.
    val displayAvatar = customAvatar.value ?: remoteAvatar
    // Priority order: saved custom name, then account display name, then account email, then
    // stored "user_name", then "Local AI User". Example: with no custom name, a blank display name
    // and email "name@host", this shows "name@host".
    val displayName: String = if (!headerName.value.isNullOrBlank()) {
        headerName.value!!
    } else if (profileName.isNullOrBlank()) {
        if (!profileEmail.isNullOrBlank()) profileEmail else prefs.getString("user_name", "Local AI User") ?: "Local AI User"
    } else {
        profileName
    }
    // Only a null custom username falls through, so a saved empty string is shown as is. Otherwise
    // "name@host" becomes "@name", and with no email the handle is "@assistant".
    val displayEmail: String = headerEmail.value
        ?: if (!profileEmail.isNullOrBlank()) "@${profileEmail.substringBefore("@")}" else "@assistant"

    val showEditProfile = remember { mutableStateOf(false) }
    val showLanguages = remember { mutableStateOf(false) }
    // Defaults to "system" when nothing has been stored.
    val languageCode = remember { mutableStateOf(localePrefs.getString("app_locale", "system") ?: "system") }
    // While the language sheet is visible, a back press only hides it. When the sheet is hidden
    // this handler is disabled and back goes elsewhere.
    BackHandler(enabled = showLanguages.value) { showLanguages.value = false }
    // Recomputed when the code changes, e.g. "pt-BR" gives "Português (Brasil)".
    val languageDisplay = remember(languageCode.value) {
        languages.firstOrNull { it.localeTag == languageCode.value }?.name
            ?: if (languageCode.value == "system") "System" else "English"
    }

    Box(modifier = modifier.fillMaxSize().background(colors.background)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIconButton(
                    onClick = onBack,
                    shape = IconButtonShape.Round,
                    contentDescription = stringResource(R.string.close)
                ) { Icon(painter = painterResource(R.drawable.ic_lucide_chevron_right), contentDescription = null, tint = colors.text) }
                Text(text = stringResource(R.string.settings_title), color = colors.text3, fontSize = 17.sp, fontWeight = FontWeight.Light)
            }

            // weight(1f) gives the list the height left below the header row. The bottom padding
            // adds the navigation bar inset plus 24dp so the last item is not hidden behind it.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(
                    top = 4.dp,
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 24.dp
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The returned function is invoked with this LazyListScope to add the list's
                // items. It receives showEditProfile and showLanguages, the same states the two
                // sheets below read for visibility.
                AccountSettingsContent(
                    colors,
                    onNavigateAccount,
                    displayAvatar,
                    avatarIndex,
                    showEditProfile,
                    displayEmail,
                    displayName,
                    onNavigateSubscription,
                    subscriptionUiState,
                    onNavigateModels,
                    onNavigateMemory,
                    onNavigateCloud,
                    onNavigateVoice,
                    onNavigatePlugins,
                    onNavigateDevice,
                    onNavigateAppearance,
                    languageDisplay,
                    onNavigateSecurity,
                    onNavigateDataControls,
                    updateManager,
                    scope,
                    onLanguageChanged,
                    context,
                    showLanguages,
                    checkStateValue
                )(this)
            }
        }

        // stringResource only works during composition, so the text is resolved here and passed on
        // as a plain string for the toast callback.
        val profileUpdatedMessage = stringResource(R.string.settings_profile_updated)
        // Declared after the Column inside the Box, so the sheets are drawn above the list.
        AppBottomSheet(
            visible = showEditProfile.value,
            onDismiss = { showEditProfile.value = false },
            title = stringResource(R.string.settings_profile_edit)
        ) {
            // Gets the same state holders the header reads, so any value it writes to them shows
            // on this screen on the next recomposition.
            ProfileEditSheet(
                displayName,
                displayEmail,
                avatarIndex,
                customAvatar,
                colors,
                prefs,
                { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() },
                profileUpdatedMessage,
                remoteAvatar,
                headerName,
                headerEmail,
                showEditProfile
            )
        }

        AppBottomSheet(
            visible = showLanguages.value,
            onDismiss = { showLanguages.value = false },
            title = stringResource(R.string.settings_item_language)
        ) {
            // Shares languageCode with the label lookup above, so a change made here updates
            // languageDisplay.
            LanguageSheet(colors, localePrefs, languageCode, showLanguages, onLanguageChanged)
        }
    }
}

/**
 * Draws a label above a column of rows. Each row shows an icon, the item label, an optional
 * trailing value and a chevron, and the whole row is the click target for item.onClick.
 */
@Composable
fun SettingsSection(title: String, items: List<SettingsRowData>, modifier: Modifier = Modifier) {
    val colors = currentAppColors()
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = title, color = colors.text3, fontSize = 13.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 4.dp, bottom = 2.dp))
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items.forEachIndexed { index, item ->
                // Corner shape depends on the row's position inside the group
                val shape = groupedItemShape(index, items.size)
                // One interaction source per row is shared by pressScale and clickable, so the
                // scale effect follows that row's presses. indication = null removes the default
                // press indication.
                val interactionSource = remember { MutableInteractionSource() }
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .pressScale(0.98f, interactionSource)
                        .clip(shape)
                        .background(colors.surface)
                        .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = item.onClick)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(painter = painterResource(item.iconRes), contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.text2)
                    Text(text = item.label, modifier = Modifier.weight(1f), color = colors.text, fontSize = 15.5.sp, fontWeight = FontWeight.Normal)
                    // A null or blank value shows nothing. A long value stays on one line and ends
                    // in an ellipsis.
                    if (!item.value.isNullOrBlank()) {
                        Text(text = item.value, color = colors.text3, fontSize = 13.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                    Icon(painter = painterResource(R.drawable.ic_lucide_chevron_right), contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.text3)
                }
            }
        }
    }
}
