/*
 * Renders the greeting shown in an empty chat, picking one layout per GreetingState. The
 * constructor captures every input up front: model id, name and download progress, the optional
 * plugin, a string resource with its argument, the colors, image support and a click callback.
 * Content then reads only the fields its branch needs. It is an extension on AnimatedContentScope,
 * so it must be called inside an AnimatedContent content lambda with the state being shown. Only
 * the NO_MODEL branch and the STUDIO branch without image support wire up onClick, so those are
 * the only places the callback can fire.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import app.theme.AppUiColors
import app.ui.util2.pluginDescription
import app.ui.util2.pluginName
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.domain.model.PredefinedModelCatalog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import app.ui.components.LoadingSpinner
import app.ui.components.pressScale

/**
 * Holds the values for a single greeting; different states read different subsets, so most fields
 * are ignored in any one state (for example progress is used only while DOWNLOADING, resId and
 * formatArg only in FORMATTED).
 */
class ChatGreetingContent(
    val plugin: Plugin?,
    val resId: Int,
    val formatArg: String,
    val colors: AppUiColors,
    val modelId: String,
    val progress: Float,
    val modelName: String,
    val onClick: () -> Unit,
    val supportsImages: Boolean
) {
        /**
         * Emits nothing for OTHER, and nothing for PLUGIN when plugin is null; every other state
         * always draws something.
         */
        @Composable
        fun AnimatedContentScope.Content(state: GreetingState) {
            when (state) {
                GreetingState.DOWNLOADING -> {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The spinner uses the accent color here but the plain text color in
                        // LOADING, which is the visual cue separating a download from a model
                        // load.
                        LoadingSpinner(size = 72.dp, color = colors.accent)
                        // Keyed on modelId, so the cleaned name is computed again only when the id
                        // changes, not on every progress update.
                        val displayName = remember(modelId) { PredefinedModelCatalog.cleanDisplayName(modelId) }
                        // A blank cleaned name falls back to the literal shown here, so the
                        // formatted title never has an empty name slot.
                        val safeName = displayName.takeIf { it.isNotBlank() } ?: "Modelo"
                        // Converts a 0..1 fraction to a whole percent by truncation, clamped to
                        // 0..100. For example 0.456 gives 45, 1.2 gives 120 and is clamped to 100,
                        // and a negative value becomes 0.
                        val pct = (progress * 100).toInt().coerceIn(0, 100)
                        Column(
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The resource takes two arguments in order: the name, then the
                            // integer percent.
                            Text(
                                text = stringResource(R.string.chat_greeting_downloading_model, safeName, pct),
                                color = colors.text, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                                letterSpacing = (-0.02).sp, textAlign = TextAlign.Center
                            )
                            Text(
                                text = stringResource(R.string.chat_greeting_downloading_sub), color = colors.text3,
                                fontSize = 14.sp, textAlign = TextAlign.Center
                            )
                        }
                    }
                }
                GreetingState.LOADING -> {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        LoadingSpinner(size = 72.dp, color = colors.text)
                        // Cleans modelName, not modelId as in the download branch, and caches it
                        // until modelName changes.
                        val cleanName = remember(modelName) { PredefinedModelCatalog.cleanDisplayName(modelName) }
                        Column(
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // A blank cleaned name switches to a separate resource with no name
                            // argument, rather than passing an empty name into the formatted one.
                            Text(
                                text = if (cleanName.isNotBlank()) stringResource(R.string.chat_greeting_loading_model, cleanName) else stringResource(R.string.chat_greeting_loading_default),
                                color = colors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                                letterSpacing = (-0.02).sp, textAlign = TextAlign.Center
                            )
                            Text(
                                text = stringResource(R.string.chat_greeting_inference_loading), color = colors.text3,
                                fontSize = 14.5.sp, textAlign = TextAlign.Center
                            )
                        }
                    }
                }
                GreetingState.NO_MODEL -> {
                    // One remembered source is shared by pressScale and clickable below, so
                    // presses seen by the click handler also drive the scale, and it survives
                    // recomposition.
                    val interactionSource = remember { MutableInteractionSource() }
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The title and description are nested in their own column so they sit 8dp
                        // apart, while the outer column keeps 16dp between this block and the
                        // button.
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(R.string.chat_no_model_title), color = colors.text,
                                fontSize = 24.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.02).sp,
                                textAlign = TextAlign.Center, lineHeight = 32.sp
                            )
                            Text(
                                text = stringResource(R.string.chat_no_model_desc), color = colors.text3,
                                fontSize = 14.5.sp, textAlign = TextAlign.Center, lineHeight = 21.sp
                            )
                        }
                        // Pill-shaped call-to-action button that scales down while pressed
                        Row(
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .pressScale(0.96f, interactionSource)
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.accent)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = onClick
                                )
                                .padding(horizontal = 22.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The content description is null, so the icon is left to the adjacent
                            // text for accessibility.
                            Icon(
                                painterResource(R.drawable.ic_lucide_download), null,
                                Modifier.size(16.dp), colors.onAccent
                            )
                            Text(
                                text = stringResource(R.string.chat_no_model_cta), color = colors.onAccent,
                                fontSize = 15.sp, fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                // No fillMaxWidth here, unlike the other columns, so this block is only as wide as
                // its text and is centered by the caller's layout.
                GreetingState.PRIVATE -> Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.chat_greeting_private_title), color = colors.text,
                        fontSize = 24.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.02).sp,
                        textAlign = TextAlign.Center, lineHeight = 32.sp
                    )
                    Text(
                        text = stringResource(R.string.chat_greeting_private_desc), color = colors.text3,
                        fontSize = 14.5.sp, textAlign = TextAlign.Center
                    )
                }
                GreetingState.PLUGIN -> {
                    // With a null plugin this branch emits nothing, like OTHER.
                    plugin?.let { p ->
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // A resource icon is preferred when present; otherwise the plugin's
                            // emoji is shown, and a blank emoji falls back to the sparkle.
                            if (p.iconRes != null) Icon(
                                painterResource(p.iconRes), null, Modifier.size(48.dp), colors.text
                            )
                            else Text(text = p.emoji.takeIf { it.isNotBlank() } ?: "✨", fontSize = 48.sp)
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = pluginName(p), color = colors.text, fontSize = 26.sp,
                                    fontWeight = FontWeight.Bold, letterSpacing = (-0.02).sp,
                                    textAlign = TextAlign.Center, lineHeight = 34.sp
                                )
                                // The plugin's own greeting wins when it is not blank; otherwise
                                // the description helper is used. If both are blank, no
                                // description text is drawn at all.
                                val desc = p.greeting.takeIf { it.isNotBlank() } ?: pluginDescription(p)
                                if (desc.isNotBlank()) Text(
                                    text = desc, modifier = Modifier.padding(horizontal = 8.dp), color = colors.text3,
                                    fontSize = 15.sp, textAlign = TextAlign.Center, lineHeight = 21.sp
                                )
                            }
                        }
                    }
                }
                // resId must name a string with exactly one format argument, which is filled from
                // formatArg.
                GreetingState.FORMATTED -> Text(
                    text = stringResource(resId, formatArg), color = colors.text, fontSize = 26.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = (-0.02).sp, textAlign = TextAlign.Center,
                    lineHeight = 36.sp
                )
                // A separate remembered interaction source is needed here because this branch has
                // its own button, distinct from the one in NO_MODEL.
                GreetingState.STUDIO -> {
                    val interactionSource = remember { MutableInteractionSource() }
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(R.string.chat_greeting_studio_title), color = colors.text,
                                fontSize = 24.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.02).sp,
                                textAlign = TextAlign.Center, lineHeight = 32.sp
                            )
                            // Without image support the description switches to the no-image-model
                            // text, which pairs with the button below. With image support only the
                            // studio description shows and no button is drawn.
                            val studioDesc = if (!supportsImages) stringResource(R.string.chat_no_image_model_desc) else stringResource(R.string.chat_greeting_studio_desc)
                            Text(
                                text = studioDesc, color = colors.text3, fontSize = 14.5.sp,
                                textAlign = TextAlign.Center, lineHeight = 21.sp
                            )
                        }
                        // The button appears only when images are unsupported, so onClick is
                        // reachable from STUDIO only in that case. It uses the same pill styling
                        // as NO_MODEL, with wider horizontal padding and no icon.
                        if (!supportsImages) {
                            Row(
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .pressScale(0.96f, interactionSource)
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(colors.accent)
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null,
                                        role = Role.Button,
                                        onClick = onClick
                                    )
                                    .padding(horizontal = 24.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = stringResource(R.string.image_choose_model_btn), color = colors.onAccent,
                                    fontSize = 15.sp, fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
                // Deliberately empty: every constant needs a branch in this when, and OTHER draws
                // no greeting.
                GreetingState.OTHER -> {}
            }
        }
    }

/** What the empty chat's greeting shows. */
enum class GreetingState { DOWNLOADING, LOADING, STUDIO, NO_MODEL, PRIVATE, PLUGIN, FORMATTED, OTHER }
