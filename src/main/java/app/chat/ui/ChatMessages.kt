/*
 * Renders one chat message as a Compose bubble. User messages sit on the right, with an optional
 * image and a colored text bubble. Other roles sit on the left and can show an image with an
 * upscale chip, a collapsible reasoning header, a markdown body, and a footer with stats and copy,
 * regenerate and save buttons. MessageBubble decides which parts appear from the message fields
 * and the isStreaming and isThinking flags its caller passes. ThinkingHeader keeps its own expand
 * state and seconds counter. ActionButton and ImageOnOtherDevicePlaceholder are shared by both
 * layouts, and the placeholder stands in wherever a stored image path does not resolve to an
 * existing file.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ImageStorageManager
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import java.util.Locale
import kotlinx.coroutines.delay
import app.theme.currentAppColors
import app.ui.components.LoadingSpinner
import app.ui.components.pressScale
import app.ui.util2.ImageThumbnail
import app.ui.util2.rememberImageBitmap

/**
 * None of the parameters has a default, so callers must pass the modifier and every flag. Passing
 * null for onUpscale removes the upscale chip entirely. upscaleLabel only replaces the default
 * chip text while isUpscaling is true.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    isSaved: Boolean,
    onCopy: () -> Unit,
    onRegenerate: () -> Unit,
    onToggleSave: () -> Unit,
    modifier: Modifier,
    isStreaming: Boolean,
    isThinking: Boolean,
    showStats: Boolean,
    bubbleColor: Color?,
    onImageClick: (String) -> Unit,
    onUpscale: ((ChatMessage) -> Unit)?,
    isUpscaling: Boolean,
    upscaleLabel: String?
) {
    val colors = currentAppColors()
    val context = LocalContext.current
    // Only USER takes the right-aligned branch; every other role is drawn with the assistant
    // layout.
    val isUser = message.role == MessageRole.USER

    if (isUser) {
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.End
            ) {
                val imagePath = message.imagePath
                // A null or blank path shows no image at all. The file lookup is remembered per
                // path, so it is not repeated on each recomposition. If the lookup yields null,
                // the raw stored path is kept as resolvedPath.
                if (imagePath != null && !imagePath.isBlank()) {
                    val file = remember(imagePath) { ImageStorageManager.resolveFile(context, imagePath) }
                    val resolvedPath = file?.absolutePath ?: imagePath
                    // In this branch file.exists() runs on every recomposition, whereas the
                    // assistant branch remembers the result keyed on the file.
                    if (file != null && file.exists()) {
                        ImageThumbnail(
                            imagePath = resolvedPath,
                            onClick = { onImageClick(resolvedPath) }
                        )
                    } else {
                        // The full-width box aligned to the end keeps the placeholder on the
                        // right, in line with the user bubble.
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            ImageOnOtherDevicePlaceholder()
                        }
                    }
                }
                // Empty content skips the bubble, so an image-only user message shows just the
                // thumbnail or placeholder.
                if (message.content.isNotEmpty()) {
                    // A null bubbleColor falls back to the theme's userBubble. With the 0.55
                    // luminance threshold, white (luminance 1.0) gets the dark text and black
                    // (0.0) gets the light text.
                    val bubbleColorResolved = bubbleColor ?: colors.userBubble
                    // Dark text on light bubbles, light text on dark ones
                    val textOnBubble = if (bubbleColorResolved.luminance() > 0.55f) Color(0xFF1D1D1F) else Color(0xFFF5F5F7)
                    // The bubble is capped at 82% of the width. RoundedCornerShape takes topStart,
                    // topEnd, bottomEnd, bottomStart, so the sharp 6dp corner is the bottom-end
                    // one, nearest the right edge.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.82f)
                            .clip(RoundedCornerShape(20.dp, 20.dp, 6.dp, 20.dp))
                            .background(bubbleColorResolved)
                            .padding(horizontal = 15.dp, vertical = 11.dp)
                    ) {
                        // The line height is 1.45 times the font size: 15.5 × 1.45 = 22.475.
                        Text(text = message.content, color = textOnBubble, fontSize = 15.5.sp, lineHeight = 22.475.sp)
                    }
                }
            }
        }
    } else {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // This is true when stored reasoning text exists, or while streaming in the thinking
            // phase before any reasoning text has arrived.
            val hasThinking = !message.thinkingContent.isNullOrBlank() || (isStreaming && isThinking)
            // The whole assistant body collapses to a typing indicator only when there is no
            // content, no reasoning and no image, as in the moment before the first token of a
            // reply.
            if (message.content.isEmpty() && !hasThinking && message.imagePath.isNullOrBlank()) {
                TypingIndicator()
            } else {
                val imagePath = message.imagePath
                if (imagePath != null && !imagePath.isBlank()) {
                    val file = remember(imagePath) { ImageStorageManager.resolveFile(context, imagePath) }
                    // Existence is checked once per resolved file. A file that appears later under
                    // the same path is not shown until the file key changes.
                    val fileExists = remember(file) { file != null && file.exists() }
                    val resolvedPath = file?.absolutePath ?: imagePath
                    // The result is nullable. A null bitmap inside the existing-file branch shows
                    // a square spinner in place of the image.
                    val bitmap = rememberImageBitmap(resolvedPath, 1024)
                    if (fileExists) {
                        val interactionSource = remember { MutableInteractionSource() }
                        // The upscaled state comes only from the path text. A path such as
                        // "photo_upscaled.png" shows the HD badge and disables the chip.
                        val isUpscaled = remember(resolvedPath) { resolvedPath.contains("_upscaled") }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(0.85f)
                                .clip(RoundedCornerShape(18.dp))
                                .background(colors.imageBackground)
                        ) {
                            if (bitmap != null) {
                                val content = message.content
                                // The accessibility description falls back to the generic composer
                                // image string when the message text is blank.
                                val description = if (content.isBlank()) stringResource(R.string.chat_composer_image) else content
                                // The image is cropped to a square. A tap hands resolvedPath,
                                // which is the absolute path when resolution succeeded, to
                                // onImageClick.
                                Image(
                                    bitmap = bitmap,
                                    contentDescription = description,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(1f)
                                        .pressScale(0.98f, interactionSource)
                                        .clickable(
                                            interactionSource = interactionSource,
                                            indication = null,
                                            role = Role.Button,
                                            onClick = { onImageClick(resolvedPath) }
                                        ),
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(1f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    LoadingSpinner(size = 24.dp, color = colors.accent)
                                }
                            }
                            // The chip is overlaid on the bottom-end corner of the image box and
                            // exists only when the caller supplies onUpscale.
                            if (onUpscale != null) {
                                val chipInteractionSource = remember { MutableInteractionSource() }
                                // The click is disabled while upscaling and once the path marks
                                // the image as upscaled, so onUpscale fires only from the idle
                                // state; the chip stays visible in all three states. The 999dp
                                // corner radius turns the chip into a pill.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(8.dp)
                                        .pressScale(0.92f, chipInteractionSource)
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(Color.Black.copy(alpha = 0.58f))
                                        .border(0.5.dp, Color.White.copy(alpha = 0.22f), RoundedCornerShape(999.dp))
                                        .clickable(
                                            interactionSource = chipInteractionSource,
                                            indication = null,
                                            enabled = !isUpscaling && !isUpscaled,
                                            role = Role.Button,
                                            onClick = { onUpscale(message) }
                                        )
                                        .padding(horizontal = 10.dp, vertical = 5.dp)
                                ) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Upscaling is checked first, so while isUpscaling is true
                                        // the spinner shows even if the path already contains
                                        // "_upscaled".
                                        if (isUpscaling) {
                                            LoadingSpinner(size = 12.dp, color = Color.White)
                                            Text(
                                                text = upscaleLabel ?: stringResource(R.string.image_detail_upscaling),
                                                color = Color.White,
                                                fontSize = 11.5.sp,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        } else if (isUpscaled) {
                                            Icon(
                                                painter = painterResource(id = R.drawable.ic_lucide_hd),
                                                contentDescription = null,
                                                tint = Color.White,
                                                modifier = Modifier.size(14.dp)
                                            )
                                            Text(
                                                text = "HD",
                                                color = Color.White,
                                                fontSize = 11.5.sp,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        } else {
                                            Icon(
                                                painter = painterResource(id = R.drawable.ic_lucide_upscale),
                                                contentDescription = null,
                                                tint = Color.White,
                                                modifier = Modifier.size(12.dp)
                                            )
                                            Text(
                                                text = stringResource(R.string.image_detail_upscale_btn),
                                                color = Color.White,
                                                fontSize = 11.5.sp,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            ImageOnOtherDevicePlaceholder()
                        }
                    }
                }
                // The header runs its live timer while streaming whenever the thinking flag is set
                // or no answer text has arrived yet. For example, streaming with isThinking false
                // and empty content still counts live.
                if (hasThinking) {
                    ThinkingHeader(
                        content = message.thinkingContent,
                        isThinking = isStreaming && (isThinking || message.content.isEmpty()),
                        thoughtTimeMs = message.elapsedMs
                    )
                }
                // When reasoning has ended but the answer has not started (streaming, hasThinking,
                // not thinking, empty content), a typing indicator fills the gap under the header.
                if (message.content.isNotEmpty()) {
                    renderMarkdown(message.content, colors.text)
                } else if (isStreaming && hasThinking && !isThinking) {
                    TypingIndicator()
                }
                // The footer appears only once streaming has finished, and never for messages
                // carrying an image path.
                if (!isStreaming && message.imagePath.isNullOrBlank()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The text is recomputed only when one of the three measurements changes.
                        // For example, tokenCount 300 with elapsedMs 6000 gives 300 / 6.0 = "50",
                        // and ttftMs 1200 gives "1.2s", so the result is "50 t/s · 1.2s TTFT".
                        val stats = remember(message.tokenCount, message.elapsedMs, message.ttftMs) {
                            val tokenCount = message.tokenCount
                            val elapsedMs = message.elapsedMs
                            val ttftMs = message.ttftMs
                            // The elapsedMs > 0 check keeps the rate from dividing by zero. A
                            // missing token count or time leaves the rate null.
                            val tokensPerSecond = if (tokenCount != null && elapsedMs != null && elapsedMs > 0L) {
                                String.format(Locale.US, "%.0f", tokenCount / (elapsedMs / 1000f))
                            } else {
                                null
                            }
                            val timeToFirstToken = if (ttftMs != null && ttftMs > 0L) {
                                String.format(Locale.US, "%.1fs", ttftMs / 1000f)
                            } else {
                                null
                            }
                            // Time-to-first-token is never shown alone; without a rate the whole
                            // stats text is null.
                            if (tokensPerSecond != null && timeToFirstToken != null) {
                                "$tokensPerSecond t/s \u00b7 $timeToFirstToken TTFT"
                            } else if (tokensPerSecond != null) {
                                "$tokensPerSecond t/s"
                            } else {
                                null
                            }
                        }
                        // Stats need both the caller's showStats flag and a computed value.
                        // Otherwise an empty Spacer keeps SpaceBetween pushing the buttons to the
                        // end.
                        if (showStats && stats != null) {
                            Text(text = stats, color = colors.textMuted, fontSize = 12.sp)
                        } else {
                            Spacer(modifier = Modifier)
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            ActionButton(
                                iconRes = R.drawable.ic_lucide_copy,
                                contentDescription = stringResource(R.string.btn_copy),
                                onClick = onCopy
                            )
                            ActionButton(
                                iconRes = R.drawable.ic_lucide_refresh_cw,
                                contentDescription = stringResource(R.string.bubble_regenerate),
                                onClick = onRegenerate
                            )
                            // The bookmark only reflects isSaved through its tint, accent when
                            // saved and muted otherwise; toggling is left to onToggleSave.
                            ActionButton(
                                iconRes = R.drawable.ic_lucide_bookmark,
                                contentDescription = stringResource(R.string.btn_save),
                                onClick = onToggleSave,
                                tint = if (isSaved) colors.accent else colors.textMuted
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a single-line pill with an image icon and a label that is ellipsized when space runs
 * short. Both message layouts use it when the stored image path has no existing file here.
 */
@Composable
fun ImageOnOtherDevicePlaceholder(modifier: Modifier = Modifier) {
    val colors = currentAppColors()
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(colors.surface.copy(alpha = 0.5f))
            .border(0.5.dp, colors.border.copy(alpha = 0.6f), RoundedCornerShape(999.dp))
            .padding(horizontal = 11.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_lucide_image),
            contentDescription = null,
            tint = colors.iconTint,
            modifier = Modifier.size(13.dp)
        )
        Text(
            text = stringResource(R.string.chat_image_on_other_device),
            color = colors.iconTint,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Draws the clickable "thinking for / thought for N" row, which expands to show the raw reasoning
 * text. Both string resources receive the same seconds value as their format argument.
 */
@Composable
fun ThinkingHeader(content: String?, isThinking: Boolean, thoughtTimeMs: Long?, modifier: Modifier = Modifier) {
    val colors = currentAppColors()
    var expanded by remember { mutableStateOf(false) }
    // The counter starts at 1, so the first second reads 1 at once. A frozenSeconds of 0 means no
    // live count has been captured yet.
    var liveSeconds by remember { mutableIntStateOf(1) }
    var frozenSeconds by remember { mutableIntStateOf(0) }
    // The effect restarts whenever isThinking changes. The endless loop ticks once per second
    // until the key change or leaving composition cancels it. On the false run, a count above 1 is
    // frozen: thinking for about 4.5s ticks at 1, 2, 3 and 4 seconds, so 5 is frozen. liveSeconds
    // is never reset, so a second thinking phase continues from the earlier count.
    LaunchedEffect(isThinking) {
        if (isThinking) {
            while (true) {
                delay(1000)
                liveSeconds += 1
            }
        } else if (liveSeconds > 1) {
            frozenSeconds = liveSeconds
        }
    }
    // Live counter while thinking, otherwise the measured time, else an estimate from the text length
    val seconds = remember(liveSeconds, isThinking, frozenSeconds, thoughtTimeMs, content) {
        if (isThinking) {
            liveSeconds
        } else if (frozenSeconds > 0) {
            frozenSeconds
        } else if (thoughtTimeMs != null && thoughtTimeMs > 0L) {
            (thoughtTimeMs / 1000).toInt().coerceAtLeast(1)
        } else {
            ((content?.length ?: 0) / 5 / 30).coerceIn(1, 45)
        }
    }
    // The chevron turns 180 degrees over 180ms when expanded and back to 0 when collapsed.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(180),
        label = "thinking_chevron"
    )
    Column(
        modifier = modifier.fillMaxWidth(1f),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val interactionSource = remember { MutableInteractionSource() }
        // The whole row is the tap target for toggling expanded. With indication set to null, the
        // only press feedback comes from pressScale, which shares the clickable's interaction
        // source.
        Row(
            modifier = Modifier
                .offset(x = (-3.5).dp)
                .pressScale(0.98f, interactionSource)
                .clip(RoundedCornerShape(8.dp))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = { expanded = !expanded }
                )
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A spinner shows while thinking is live; a lightbulb icon replaces it once the header
            // shows a final time.
            if (isThinking) {
                LoadingSpinner(modifier = Modifier.padding(start = 2.dp), size = 15.dp, color = colors.thinkingText)
            } else {
                Icon(
                    painter = painterResource(id = R.drawable.ic_lucide_lightbulb),
                    contentDescription = null,
                    tint = colors.thinkingText,
                    modifier = Modifier.size(17.dp)
                )
            }
            Text(
                text = stringResource(if (isThinking) R.string.bubble_thinking_for else R.string.bubble_thought_for, seconds),
                color = colors.thinkingText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Icon(
                painter = painterResource(id = R.drawable.ic_lucide_chevron_down),
                contentDescription = null,
                tint = colors.thinkingText.copy(alpha = 0.8f),
                modifier = Modifier
                    .size(16.dp)
                    .rotate(chevronRotation)
            )
        }
        // Expanding shows the raw reasoning text, with null content shown as empty. The panel
        // opens over 180ms and closes a little faster, over 140ms.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(animationSpec = tween(180)) + fadeIn(animationSpec = tween(180)),
            exit = shrinkVertically(animationSpec = tween(140)) + fadeOut(animationSpec = tween(140))
        ) {
            Text(text = content.orEmpty(), color = colors.thinkingText, fontSize = 13.sp)
        }
    }
}

/**
 * The default tint reads theme colors inside the default expression, which is allowed because
 * defaults of a composable are evaluated in composition.
 */
@Composable
fun ActionButton(
    iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    tint: Color = currentAppColors().iconTint
) {
    // The same interaction source drives both pressScale and clickable, so the button shrinks to
    // 86% while pressed instead of drawing a ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The 32dp circular box gives a larger tap area than the 17dp icon inside it.
    Box(
        modifier = Modifier
            .size(32.dp)
            .pressScale(0.86f, interactionSource)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = tint,
            modifier = Modifier.size(17.dp)
        )
    }
}
