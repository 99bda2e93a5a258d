/*
 * Renders a chat message composer from state values and callbacks held by ComposerContent. Calling
 * the instance with a Boolean switches between a dictation bar (true) and the full composer
 * (false). The full composer stacks three parts: an animated attachment preview, a text input
 * whose placeholder depends on image mode, model load state and the prompt, and a bottom row. That
 * row holds an attach button, a model chip and a right-hand action slot, and each routes taps to
 * the supplied callbacks. The only state created in this file is a remembered interaction source
 * that drives the chip's press effect.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppMotion
import app.ui.components.pressScale as scaleOnPress
import androidx.compose.ui.draw.clip as shapedSurface
import app.compose.ui.ActionButton
import app.compose.ui.ChatComposerInput
import app.compose.ui.DictationBar
import app.theme.AppUiColors
import app.ui.components.ButtonVariant
import app.ui.components.LoadingSpinner
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DocumentAttachment
import com.veldafen.ai.domain.model.Plugin

/**
 * Each property is a val read during composition, so showing different values means building a new
 * instance; the class keeps no mutable state of its own.
 */
class ComposerContent(
    val dictationLevel: Float,
    val onDictationClick: () -> Unit,
    val onDismissDictationClick: () -> Unit,
    val onConfirmDictationClick: () -> Unit,
    val pendingImageUri: String?,
    val pendingDocument: DocumentAttachment?,
    val onRemoveImage: () -> Unit,
    val onRemoveDocument: () -> Unit,
    val prompt: String,
    val onPromptChange: (String) -> Unit,
    val isImageMode: Boolean,
    val isModelLoaded: Boolean,
    val placeholder: String,
    val colors: AppUiColors,
    val isInputEnabled: Boolean,
    val isStreaming: Boolean,
    val canSend: Boolean,
    val onAttachFileClick: () -> Unit,
    val onModelPickerClick: () -> Unit,
    val isModelLoading: Boolean,
    val selectedModelName: String,
    val onSend: () -> Unit,
    val onStop: () -> Unit,
    val onDictate: () -> Unit,
    val onVoiceConversation: () -> Unit,
    val selectedPlugin: Plugin?,
    val onPluginSelected: () -> Unit,
    val onImageSettings: () -> Unit,
    val onManagePlugins: () -> Unit,
) {
    /**
     * Only targetState decides which of the two layouts is composed; everything else shown comes
     * from the constructor values.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        targetState: Boolean,
    ) {
        if (targetState) {
            // Dictation mode passes the level and the three dictation callbacks to DictationBar
            // and composes nothing else, so attachments, input and actions are all hidden while it
            // is shown.
            DictationBar(
                dictationLevel,
                onDictationClick,
                onDismissDictationClick,
                onConfirmDictationClick
            )
        } else {
            // animateContentSize lets the column's height change smoothly when the attachment
            // preview expands or collapses above the input. It uses the same AppMotion spec as the
            // preview's own expand and shrink.
            Column(modifier = Modifier.fillMaxWidth().animateContentSize(AppMotion.spec())) {
                // The preview stays visible while either an image URI or a document is pending,
                // and animates out only once both are null.
                AnimatedVisibility(
                    visible = pendingImageUri != null || pendingDocument != null,
                    enter = expandVertically(AppMotion.spec()) + fadeIn(tween(150)),
                    exit = shrinkVertically(AppMotion.spec()) + fadeOut(tween(150))
                ) {
                    // Both pending items and both remove callbacks are passed together even when
                    // only one of them is set.
                    ComposerAttachmentPreview(pendingImageUri, onRemoveImage, pendingDocument, onRemoveDocument)
                }

                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp, end = 10.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // Placeholder precedence is checked top to bottom: image mode with an empty
                    // prompt, then no loaded model with an empty prompt, then the supplied
                    // placeholder. For example, isImageMode true, isModelLoaded false and an empty
                    // prompt give the describe-image text. Once any character is typed, neither
                    // special case matches and the supplied placeholder is used.
                    val placeholderText =
                        when {
                            isImageMode && prompt.isEmpty() ->
                                stringResource(R.string.chat_composer_describe_image)

                            !isModelLoaded && prompt.isEmpty() ->
                                stringResource(R.string.chat_composer_no_model_placeholder)

                            else -> placeholder
                        }
                    // Text, placeholder and accent colors come from colors, and input is gated
                    // only by isInputEnabled. An action label is supplied only in image mode and
                    // is null otherwise.
                    ChatComposerInput(
                        prompt,
                        onPromptChange,
                        placeholderText,
                        colors.text1,
                        colors.text3,
                        colors.accent,
                        isInputEnabled,
                        actionLabel = if (isImageMode) stringResource(R.string.chat_composer_create_image) else null
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ActionButton(
                            onClick = onAttachFileClick,
                            variant = ButtonVariant.Tool,
                            contentDescription = stringResource(R.string.chat_composer_attach_file)
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_lucide_paperclip),
                                contentDescription = null
                            )
                        }

                        // One remembered interaction source is shared by scaleOnPress and
                        // clickable, so presses seen by the click handler drive the 0.95 scale.
                        // remember keeps the same instance across recompositions, so a press in
                        // progress is not lost.
                        val interactionSource = remember { MutableInteractionSource() }
                        // Modifier order matters here. Clipping to the pill shape comes before
                        // background, so the fill follows the rounded outline, and padding comes
                        // last, so the 10 dp inset sits inside the clickable, bordered area. A 999
                        // dp corner radius on a 38 dp tall row gives fully round ends. Because
                        // indication is null, the scale is the only press feedback.
                        Row(
                            modifier = Modifier.height(38.dp)
                                .scaleOnPress(0.95f, interactionSource)
                                .shapedSurface(RoundedCornerShape(999.dp))
                                .background(colors.surface)
                                .border(width = 1.dp, color = colors.border, shape = RoundedCornerShape(999.dp))
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = onModelPickerClick
                                )
                                .padding(horizontal = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Leading icon precedence: a spinner while loading, even when no model
                            // is loaded yet; then a download icon tinted with the accent when no
                            // model is loaded; otherwise the zap icon.
                            if (isModelLoading) {
                                LoadingSpinner(size = 14.dp, color = colors.text1)
                            } else if (!isModelLoaded) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_lucide_download),
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = colors.accent
                                )
                            } else {
                                Icon(
                                    painter = painterResource(R.drawable.ic_lucide_zap),
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = colors.text1
                                )
                            }

                            // Model name is clipped and faded out towards its end edge.
                            Box(
                                modifier = Modifier.width(if (!isModelLoaded) 110.dp else 68.dp)
                                    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                                    .drawWithContent {
                                        // drawContent runs first, so the text is already in the
                                        // offscreen layer. The rectangle drawn next with DstIn
                                        // then keeps that content only where the gradient is
                                        // opaque. The Offscreen compositing strategy limits this
                                        // masking to this layer, so it does not erase what lies
                                        // behind the chip.
                                        drawContent()
                                        // The gradient is fully opaque up to 85% of the box width
                                        // and fades to transparent at the end edge. At 68 dp width
                                        // the fade begins about 57.8 dp in; at 110 dp it begins
                                        // about 93.5 dp in.
                                        drawRect(
                                            brush = Brush.horizontalGradient(
                                                0.85f to Color.Black,
                                                1f to Color.Transparent
                                            ),
                                            blendMode = BlendMode.DstIn
                                        )
                                    },
                                contentAlignment = Alignment.TopCenter
                            ) {
                                // The name is a single line with no soft wrap and plain clipping.
                                // A long name is cut at the box edge, and the gradient mask, not
                                // an ellipsis, shows that it continues.
                                Text(
                                    text = selectedModelName,
                                    color = colors.text1,
                                    fontSize = 13.5.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    overflow = TextOverflow.Clip,
                                    softWrap = false,
                                    maxLines = 1
                                )
                            }
                            // The chevron follows the fixed-width name box, so its position does
                            // not shift with name length. It only moves when the box widens to 110
                            // dp because no model is loaded.
                            Icon(
                                painter = painterResource(R.drawable.ic_lucide_chevron_down),
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = colors.text1
                            )
                        }
                    }

                    // Right-hand action slot, keyed by the current composer mode.
                    AnimatedContent(
                        targetState = when {
                            // isStreaming is checked first, so the stop action wins even when
                            // canSend is also true. The resulting string is the key
                            // AnimatedContent compares to decide whether to run the fade-and-scale
                            // transition; an unchanged key keeps the current content without
                            // animating.
                            isStreaming -> "stop"
                            // The other four keys come from canSend crossed with isImageMode. For
                            // example, canSend true in image mode gives imagine_send, and canSend
                            // false outside image mode gives ask_idle. The key and the
                            // AnimatedContent scope are passed to ComposerRightActions, which
                            // receives the same callbacks for every key.
                            canSend -> if (isImageMode) "imagine_send" else "send"
                            else -> if (isImageMode) "imagine_idle" else "ask_idle"
                        },
                        transitionSpec = {
                            (fadeIn(AppMotion.spec()) + scaleIn(AppMotion.spec(), initialScale = 0.8f)) togetherWith
                                (fadeOut(AppMotion.spec()) + scaleOut(AppMotion.spec(), targetScale = 0.8f))
                        },
                        label = "composerRightActions"
                    ) { state ->
                        ComposerRightActions(
                            colors,
                            onSend,
                            onModelPickerClick,
                            onStop,
                            onDictate,
                            onVoiceConversation,
                            selectedPlugin,
                            onPluginSelected,
                            onImageSettings,
                            onManagePlugins
                        )(this, state)
                    }
                }
            }
        }
    }
}
