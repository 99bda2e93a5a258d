package app.chat.ui

import android.graphics.BitmapFactory
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings.avatarGradients
import app.theme.appColors
import com.veldafen.ai.R
import com.veldafen.ai.presentation.settings.AccountViewModel
import kotlinx.coroutines.delay
import java.io.File

// Names ScreenContentLambda.kt calls that nothing else declares, written from those calls.

/** The round "scroll to the latest" button over the message list. */
@Composable
internal fun ScrollDownButton(onClick: () -> Unit) {
    val colors = appColors()
    Box(
        Modifier.size(40.dp).clip(CircleShape).background(colors.surfaceSolid).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(R.drawable.ic_lucide_arrow_down), contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.text)
    }
}

/** A titled row in [shape]; a tap shows or hides [content] below the title. */
@Composable
internal fun ExpandableSettingItem(title: String, shape: Shape, content: @Composable () -> Unit) {
    val colors = appColors()
    val expanded = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().clip(shape).background(colors.card)) {
        Text(
            title,
            Modifier.fillMaxWidth().clickable { expanded.value = !expanded.value }.padding(horizontal = 16.dp, vertical = 14.dp),
            color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.Medium,
        )
        AnimatedVisibility(expanded.value) {
            Box(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 14.dp)) { content() }
        }
    }
}

/** A plain text field; every edit goes to [onValueChange]. */
@Composable
internal fun SettingTextField(value: String, onValueChange: (String) -> Unit) {
    val colors = appColors()
    BasicTextField(
        value, onValueChange, Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = colors.text, fontSize = 14.sp),
        cursorBrush = SolidColor(colors.text),
    )
}

/** What the account header shows: the name, the stored custom avatar and the initial. */
internal class AccountProfile(val displayName: String, val avatar: ImageBitmap?, val initials: String)

@Composable
internal fun rememberAccountProfile(viewModel: AccountViewModel): AccountProfile {
    val context = LocalContext.current
    val user = viewModel.uiState.collectAsState().value.currentUser
    // The avatar the profile editor stores; decoded once.
    val avatar = remember {
        runCatching {
            BitmapFactory.decodeFile(File(context.filesDir, "custom_profile_avatar.png").absolutePath)?.asImageBitmap()
        }.getOrNull()
    }
    val name = user?.displayName?.trim().orEmpty()
    return AccountProfile(name, avatar, name.take(1).uppercase())
}

/** The account header avatar's background when there is no picture. */
internal val avatarGradient: Brush = Brush.linearGradient(avatarGradients[0])

/** The plan card's promo phrases cross-fade. */
internal val promoPhraseTransition: AnimatedContentTransitionScope<String>.() -> ContentTransform = {
    fadeIn(tween(300)) togetherWith fadeOut(tween(250))
}

/**
 * Moves [index] to the next of [phrases] every three seconds, wrapping around; returns only when
 * cancelled (the first commit's androidx.lifecycle.l0_2 last case).
 */
internal suspend fun rotatePromoPhrases(phrases: List<String>, index: MutableIntState) {
    delay(3000L)
    while (true) {
        index.intValue = (index.intValue + 1) % phrases.size
        delay(3000L)
    }
}
