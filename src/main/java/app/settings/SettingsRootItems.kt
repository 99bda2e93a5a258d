/*
 * Builds the settings root's profile pieces and language list in Compose, plus a suspend helper
 * that fetches an avatar image into a cache file. ProfileCard and ProfileEditSheet both draw
 * through the private Avatar. Avatar shows a bitmap when one is given, and otherwise a gradient
 * circle with the name's first letter. State comes in as MutableState holders that the caller
 * owns: the sheets write flags such as showEditProfile or showSheet to close themselves, and
 * LanguageSheet also writes app_locale to the given SharedPreferences before it reports the pick.
 * The edit sheet keeps its own draft copies of name, username and gradient until save.
 */
package app.settings

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.groupedItemShape
import com.veldafen.ai.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** One entry of the language list: its own name and the tag stored as app_locale. */
data class LanguageOption(val name: String, val localeTag: String) {
    /** The name the first commit's language list (PluginSheetRenderer) shows. */
    val label: String get() = name
}

/**
 * Downloads the avatar at [url], stores it in [cachedFile] as PNG and shows it; a failed request or
 * an undecodable body leaves the file and what [avatar] shows as they are.
 */
suspend fun refreshCachedAvatar(cachedFile: File, url: String, avatar: MutableState<ImageBitmap?>) {
    // The network call and the file write both block, so they run on the IO dispatcher, and the
    // calling coroutine resumes only when both are done.
    withContext(Dispatchers.IO) {
        // runCatching absorbs any exception from the request, the decode or the write. The
        // function then returns normally, and the cached file and the shown avatar keep whatever
        // they held before.
        runCatching {
            // use closes the response, and with it the body stream, on every path, including when
            // decoding throws.
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // Only a successful response that has a body is decoded; any other status leaves
                // everything untouched.
                if (response.isSuccessful && body != null) {
                    // decodeStream returns null for bytes it cannot read as an image, and then
                    // nothing is written or shown.
                    BitmapFactory.decodeStream(body.byteStream())?.let { bitmap ->
                        // The file is closed before the bitmap is shown.
                        FileOutputStream(cachedFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        // The state is set only after both the decode and the PNG write finished
                        // without throwing.
                        avatar.value = bitmap.asImageBitmap()
                    }
                }
            }
        }
    }
}

/** The profile card: avatar, name and handle; tapping it opens the account, its pencil the profile editor. */
@Composable
internal fun ProfileCard(
    colors: AppUiColors,
    onOpenAccount: () -> Unit,
    avatar: ImageBitmap?,
    avatarIndex: Int,
    showEditProfile: MutableState<Boolean>,
    email: String,
    name: String,
) {
    // The whole row is one button that opens the account. The pencil icon below has its own
    // clickable, so a tap on it opens the editor and not the account.
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(colors.card)
            .clickable(role = Role.Button, onClick = onOpenAccount).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 48 is the avatar's diameter in dp, and Avatar derives the initial's font size from it.
        Avatar(avatar, avatarIndex, name, 48)
        // weight(1f) gives the text column all the width left after the avatar and the icon. Long
        // names and emails are then cut with an ellipsis and do not push the pencil off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(name, color = colors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(email, color = colors.text3, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The icon is 36dp with 8dp inner padding, which leaves a 20dp glyph inside a larger round
        // touch target.
        Icon(
            painter = painterResource(R.drawable.ic_lucide_pencil),
            contentDescription = stringResource(R.string.settings_profile_edit),
            tint = colors.text2,
            modifier = Modifier.size(36.dp).clip(CircleShape).clickable { showEditProfile.value = true }.padding(8.dp),
        )
    }
}

/**
 * Draws a round avatar of size dp: the given bitmap cropped to the circle, or, when there is none,
 * the gradient at gradientIndex with the name's first letter in white.
 */
@Composable
private fun Avatar(avatar: ImageBitmap?, gradientIndex: Int, name: String, size: Int) {
    // Both branches use the same sized, circle-clipped modifier, so the image and the fallback
    // take the same space.
    val modifier = Modifier.size(size.dp).clip(CircleShape)
    if (avatar != null) {
        // Crop fills the circle and cuts off what overflows while keeping the aspect ratio, so a
        // non-square image is not stretched.
        Image(avatar, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        // gradientIndex is used directly as an index into avatarGradients, so callers must pass a
        // value within its range.
        Box(modifier.background(Brush.linearGradient(avatarGradients[gradientIndex])), contentAlignment = Alignment.Center) {
            // An empty name gives an empty string here, and the circle then shows the gradient
            // alone. The font size is size / 2.4: 20sp for 48, and about 23.3sp for 56.
            Text(name.take(1).uppercase(), color = androidx.compose.ui.graphics.Color.White, fontSize = (size / 2.4).sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** The language list: a pick is stored as app_locale, closes the sheet and is reported to [onLanguageChanged]. */
@Composable
internal fun LanguageSheet(
    colors: AppUiColors,
    preferences: SharedPreferences,
    selectedLanguage: MutableState<String>,
    showSheet: MutableState<Boolean>,
    onLanguageChanged: (String) -> Unit,
) {
    // Rows are 4dp apart, and groupedItemShape gives each row its shape from its position in the
    // list.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The rows come from languages, whose size also goes to groupedItemShape; an empty list
        // leaves the column empty.
        languages.forEachIndexed { index, option ->
            val selected = option.localeTag == selectedLanguage.value
            Row(
                modifier = Modifier.fillMaxWidth().clip(groupedItemShape(index, languages.size)).background(colors.card)
                    .clickable(role = Role.Button) {
                        // A tap first updates the shared selection, so the check mark moves on the
                        // next recomposition. It then stores the tag, closes the sheet and reports
                        // the pick, in that order.
                        selectedLanguage.value = option.localeTag
                        // commit() writes at once, so the tag is stored before the caller applies it.
                        preferences.edit().putString("app_locale", option.localeTag).commit()
                        // The sheet is hidden before onLanguageChanged runs, whatever that
                        // callback then does.
                        showSheet.value = false
                        onLanguageChanged(option.localeTag)
                    }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Besides the check mark, the selected row's name is set in SemiBold and every
                // other row's in Medium.
                Text(option.name, color = colors.text, fontSize = 15.5.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
                if (selected) {
                    // The check has no content description; the selection is also shown by the
                    // bolder name.
                    Icon(painterResource(R.drawable.ic_lucide_check), contentDescription = null, modifier = Modifier.size(19.dp), tint = colors.highlight)
                }
            }
        }
    }
}

/**
 * Edits the display name, the username and the avatar gradient; saving stores them in the profile
 * preferences (ProfileSaveAction), updates the header and closes the sheet.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun ProfileEditSheet(
    displayName: String,
    displayEmail: String,
    avatarIndex: MutableIntState,
    customAvatar: MutableState<ImageBitmap?>,
    colors: AppUiColors,
    prefs: SharedPreferences,
    onSaved: (String) -> Unit,
    savedMessage: String,
    remoteAvatar: ImageBitmap?,
    headerName: MutableState<String?>,
    headerEmail: MutableState<String?>,
    showEditProfile: MutableState<Boolean>,
) {
    // These drafts are remembered once from the arguments. Later changes to displayName,
    // displayEmail or avatarIndex do not reset them while the sheet stays in composition.
    val name = remember { mutableStateOf(displayName) }
    val username = remember { mutableStateOf(displayEmail) }
    // The gradient draft starts at the current index. Picking a swatch changes only this copy;
    // avatarIndex itself is only handed to ProfileSaveAction.
    val gradient = remember { mutableIntStateOf(avatarIndex.intValue) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The preview prefers a picked custom image, then the remote one. Only when both are
            // missing does it show the draft gradient and the draft name's initial, which follow
            // the user's edits as they happen.
            Avatar(customAvatar.value ?: remoteAvatar, gradient.intValue, name.value, 56)
            // Each gradient gets a 28dp swatch. The chosen swatch has a border in the text colour;
            // the others have a card-coloured border.
            avatarGradients.forEachIndexed { index, colorsOfGradient ->
                Box(
                    Modifier.size(28.dp).clip(CircleShape).background(Brush.linearGradient(colorsOfGradient))
                        .border(2.dp, if (index == gradient.intValue) colors.text else colors.card, CircleShape)
                        .clickable(role = Role.RadioButton) { gradient.intValue = index },
                )
            }
        }
        // onValueChange writes each keystroke to the draft, and nothing is saved until the button
        // is pressed.
        OutlinedTextField(
            value = name.value, onValueChange = { name.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true,
            placeholder = { Text(stringResource(R.string.settings_profile_name_placeholder)) },
        )
        // The username field starts from displayEmail and has no placeholder.
        OutlinedTextField(value = username.value, onValueChange = { username.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        // A new ProfileSaveAction is built on each recomposition. It receives the draft state
        // holders themselves, not their current values.
        TextButton(
            modifier = Modifier.align(Alignment.End),
            // The header states only ever receive non-blank text here.
            onClick = ProfileSaveAction(
                prefs, onSaved, savedMessage, name, username, gradient, avatarIndex,
                headerName as MutableState<String>, headerEmail as MutableState<String>, showEditProfile,
            ),
        ) { Text(stringResource(R.string.btn_save), color = colors.accent, fontWeight = FontWeight.SemiBold) }
    }
}
