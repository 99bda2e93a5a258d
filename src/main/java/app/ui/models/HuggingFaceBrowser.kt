/*
 * Renders a browser for searching Hugging Face models and downloading their GGUF variants, with
 * every change of state left to a ModelManagerViewModel and the callbacks passed in.
 * HuggingFaceBrowserScreen collects the view model's browser state, calls openHuggingFaceBrowser
 * once on entry, and shows a search field above either a spinner, an error with retry, an empty
 * message or a paged list. Each list entry goes through ModelCardLoader, which observes that
 * repository's card state and passes it to ModelSummaryCard. When expanded, the card shows one
 * GgufVariantRow per variant, each with its own download state. formatCount shortens the download
 * and like counts shown on the cards.
 */
package app.ui.models

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.appColors
import app.ui.components.AppIconButton
import app.ui.components.IconButtonShape
import app.ui.components.pressScale
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.presentation.model.ModelManagerViewModel

/**
 * Shared small composable for info chips used in model summary cards.
 */
@Composable
private fun InfoChip(
    text: String,
    icon: Int?,
    containerColor: Color,
    contentColor: Color
) {
    // The 999.dp corner radius is larger than half the chip's height, so the chip is drawn as a
    // pill whatever its text length.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(containerColor)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is optional, so with a null id the chip holds only text and the spacing applies
        // to nothing.
        if (icon != null) {
            // The icon has a null content description and is treated as decorative, so screen
            // readers announce only the chip's text.
            Icon(painterResource(icon), null, Modifier.size(11.dp), tint = contentColor)
        }
        Text(text, color = contentColor, fontSize = 11.5.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Model summary card in the HF browser list.
 * Expands inline to show GGUF variants.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ModelSummaryCard(
    summary: HuggingFaceModelSummary,
    expanded: Boolean,
    isLoading: Boolean,
    variants: List<HuggingFaceGgufVariant>,
    downloadStates: LinkedHashMap<String, DownloadState>,
    onToggle: () -> Unit,
    onDownload: (HuggingFaceGgufVariant) -> Unit
) {
    // The theme colours are read once here and shared by the header, the chips and the variant
    // list below.
    val colors = appColors()
    // The chevron turns from 0 to 180 degrees over 250 ms whenever expanded flips, so a collapsed
    // card points down and an expanded one points up.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(durationMillis = 250),
        label = "chevronRot"
    )
    // The card clips before it draws its background, so the surface colour follows the 22.dp
    // rounded corners; the padding comes last, so it sits inside the coloured area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The header row gives the text column weight 1, so a long name is cut off with an
        // ellipsis and the fixed 34.dp toggle is never pushed off the card.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the name is limited to one line; the author line has no maxLines and can wrap.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    summary.name,
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(summary.author, color = colors.textMuted, fontSize = 13.sp)
            }
            // This interaction source is shared by pressScale and clickable, so the shrink
            // animation follows the same presses that fire onToggle.
            val toggleInteraction = remember { MutableInteractionSource() }
            // The indication is null, so the only press feedback is the 0.88 scale from
            // pressScale; the click just calls onToggle and leaves the card's expanded state to
            // the caller.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .pressScale(0.88f, toggleInteraction)
                    .clip(CircleShape)
                    .background(colors.surfaceVariant)
                    .clickable(
                        interactionSource = toggleInteraction,
                        indication = null,
                        role = Role.Button,
                        onClick = onToggle
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The content description changes with expanded, so accessibility services
                // announce the action the next tap will perform.
                Icon(
                    painterResource(R.drawable.ic_lucide_chevron_down),
                    if (expanded) "Collapse" else "Expand",
                    Modifier
                        .size(16.dp)
                        .graphicsLayer { rotationZ = chevronRotation },
                    tint = colors.textSecondary
                )
            }
        }

        // Tags / stats row
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Pipeline tag chip
            val pipelineTag = summary.pipelineTag
            // Exactly one category chip is always shown. A pipeline tag that contains image or
            // vision in any letter case gives vision; a null tag or any other tag gives chat.
            when {
                // Image is checked first, but both of the first two branches draw an identical
                // chip, so their order does not change the result.
                pipelineTag != null && pipelineTag.contains("image", ignoreCase = true) -> {
                    InfoChip("vision", null, Color(0x2E30D158), Color(0xFF30D158))
                }
                pipelineTag != null && pipelineTag.contains("vision", ignoreCase = true) -> {
                    InfoChip("vision", null, Color(0x2E30D158), Color(0xFF30D158))
                }
                else -> {
                    // This branch also catches a null pipelineTag, so models with no tag are
                    // labelled chat.
                    InfoChip("chat", null, Color(0x2EBF94FF), Color(0xFFBF94FF))
                }
            }

            // GGUF count
            InfoChip("${summary.ggufFileCount} GGUF", null, colors.surfaceVariant, colors.textSecondary)

            // Downloads
            if (summary.downloads > 0) {
                // The downloads chip appears only for a positive count; 1_234_567 downloads gives
                // the label 1.2M.
                InfoChip(formatCount(summary.downloads), R.drawable.ic_lucide_download,
                    Color(0x2E0A84FF), Color(0xFF0A84FF))
            }

            // Likes
            if (summary.likes > 0) {
                // Likes use the same positive-count check and formatting as downloads, with a text
                // suffix added, for example 2_500 likes gives 2.5K likes.
                InfoChip("${formatCount(summary.likes)} likes", R.drawable.ic_lucide_heart,
                    Color(0x2EFF9F0A), Color(0xFFFF9F0A))
            }

            // Gated badge
            if (summary.gated) {
                // The gated chip is only a label here; the variant rows disable their download
                // button for gated summaries on their own.
                InfoChip("Gated", R.drawable.ic_account_lock,
                    Color(0x2EFF453A), Color(0xFFFF453A))
            }
        }

        // Expanded GGUF variants list
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // This column is composed only while AnimatedVisibility is visible or animating out,
            // so the variant rows leave the composition once the card has finished collapsing.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // While variants are loading, the spinner replaces the whole list, even if an
                // earlier variant list is still held.
                if (isLoading) {
                    // The 12.dp vertical padding gives the collapsed area some height, so
                    // expanding shows a visible strip instead of a single line.
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = colors.accent,
                            strokeWidth = 2.dp
                        )
                    }
                } else {
                    // Download states are keyed "hf:<repo>:<variant>"; a missing entry gives a
                    // null state, which the row shows as "Download".
                    variants.forEach { variant ->
                        GgufVariantRow(
                            summary = summary,
                            variant = variant,
                            state = downloadStates["hf:${summary.repoId}:${variant.id}"],
                            onDownload = { onDownload(variant) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * A row for a single GGUF variant within an expanded model card.
 */
@Composable
internal fun GgufVariantRow(
    summary: HuggingFaceModelSummary,
    variant: HuggingFaceGgufVariant,
    state: DownloadState?,
    onDownload: () -> Unit
) {
    // This row reads only its arguments and calls onDownload; any state it shows comes from the
    // download state the card looks up for it.
    val colors = appColors()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(colors.surfaceVariant)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The info column has weight 1, so the download button keeps its natural width and the
            // display name wraps to two lines before it is cut off.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    variant.displayName,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Sizes use decimal units. For example, 2_500_000_000 bytes gives 2.5 GB,
                // 734_000_000 gives 734 MB, 52_000 gives 52 KB, and zero or a negative total gives
                // Unknown size.
                val sizeLabel = when {
                    variant.totalSizeBytes <= 0 -> "Unknown size"
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma on some devices.
                    variant.totalSizeBytes >= 1_000_000_000 -> "${"%.1f".format(variant.totalSizeBytes / 1_000_000_000.0)} GB"
                    variant.totalSizeBytes >= 1_000_000 -> "${"%.0f".format(variant.totalSizeBytes / 1_000_000.0)} MB"
                    else -> "${"%.0f".format(variant.totalSizeBytes / 1000.0)} KB"
                }
                // A variant split over several files adds a part count, for example "  ·  3
                // parts"; a single file adds nothing.
                val multiPart = if (variant.files.size > 1) "  ·  ${variant.files.size} parts" else ""
                // A non-null projector means the variant ships a vision projector, and the row
                // says so in its info line.
                val vision = if (variant.projector != null) "  ·  vision projector" else ""
                // The three parts are joined directly, because each optional part already carries
                // its own leading separator.
                Text("$sizeLabel$multiPart$vision", color = colors.textMuted, fontSize = 12.sp)
            }

            // As in the card header, one interaction source drives both the press scale and the
            // click, so the scale animation and the download click come from the same press.
            val buttonInteraction = remember { MutableInteractionSource() }
            val inProgress = state is DownloadState.InProgress
            val completed = state is DownloadState.Completed
            // The button can be clicked only when the model is not gated and nothing is in
            // progress or completed. A null or Failed state stays clickable, so a failed download
            // can be started again.
            Box(
                modifier = Modifier
                    .pressScale(0.95f, buttonInteraction)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (completed) colors.surface else colors.accent)
                    .clickable(
                        interactionSource = buttonInteraction,
                        indication = null,
                        enabled = !summary.gated && !inProgress && !completed,
                        role = Role.Button,
                        onClick = onDownload
                    )
                    .padding(horizontal = 14.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label depends only on the state's type. A gated model with no state still
                // reads Download, even though its click is disabled.
                val label = when (state) {
                    is DownloadState.Completed -> {
                        stringResource(R.string.btn_done)
                    }
                    is DownloadState.InProgress -> {
                        // Progress is treated as a fraction and truncated. For example, 0.427
                        // shows 42% and 0.999 shows 99%, so 100% appears only at a progress of
                        // exactly 1.
                        val progress = (state.progress * 100).toInt()
                        "$progress%"
                    }
                    else -> {
                        stringResource(R.string.btn_download)
                    }
                }
                // The colours are swapped for the completed state, accent text on a surface
                // background, so a finished download stands apart from the accent-filled Download
                // button.
                Text(
                    label,
                    color = if (completed) colors.accent else colors.onAccent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        // The progress bar and the failure message exclude each other and sit under the row. Null
        // and Completed states add nothing below it.
        if (state is DownloadState.InProgress) {
            // Progress is passed as a lambda, so the indicator reads state.progress when it draws.
            // The bar and the percentage label both come from the same state value.
            LinearProgressIndicator(
                progress = { state.progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp)),
                color = colors.accent,
                trackColor = colors.surface
            )
        } else if (state is DownloadState.Failed) {
            // The failure text is shown exactly as it appears in the Failed state, with no string
            // resource or formatting applied.
            Text(state.message, color = colors.error, fontSize = 12.sp)
        }
    }
}

/**
 * Screen that lets users browse, search, and download GGUF models from Hugging Face.
 */
@Composable
fun HuggingFaceBrowserScreen(
    model: ModelManagerViewModel,
    onBack: () -> Unit,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onToggleModel: (HuggingFaceModelSummary) -> Unit,
    onDownloadVariant: (HuggingFaceModelSummary, HuggingFaceGgufVariant) -> Unit
) {
    val colors = appColors()
    // Every branch below reads this one collected state, so a new emission recomposes the search
    // field and the content area together.
    val browserState by model.huggingFaceBrowserState.collectAsState()

    // The Unit key makes openHuggingFaceBrowser run once when the screen enters composition. It
    // does not run again on recomposition, but it runs again if the screen leaves composition and
    // comes back.
    LaunchedEffect(Unit) {
        model.openHuggingFaceBrowser()
    }

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back only calls onBack; closing the browser and clearing its state are left to the
            // caller.
            AppIconButton(
                onClick = onBack,
                shape = IconButtonShape.Round,
                contentDescription = "Back"
            ) {
                Icon(
                    painterResource(R.drawable.ic_lucide_arrow_left),
                    null,
                    Modifier.size(20.dp),
                    tint = colors.textPrimary
                )
            }
            Text("Hugging Face", color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }

        // Search bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .height(48.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(colors.surface)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painterResource(R.drawable.ic_lucide_search), null, Modifier.size(18.dp), tint = colors.textMuted)
                // The field is controlled: its value always comes from browserState.query. Each
                // edit goes out through onQueryChange, and the text on screen changes only after
                // the view model sends back a new query.
                BasicTextField(
                    value = browserState.query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.weight(1f),
                    readOnly = false,
                    textStyle = TextStyle(
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            LineHeightStyle.Alignment.Center,
                            LineHeightStyle.Trim.Both
                        )
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.accent),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder sits in the same Box as the inner field and is drawn
                            // under it only while the query is empty, so it disappears on the
                            // first typed character.
                            if (browserState.query.isEmpty()) {
                                Text("Search models", color = colors.textMuted, fontSize = 15.sp)
                            }
                            innerTextField()
                        }
                    }
                )
                // The clear icon exists only while there is text. Clearing sends an empty string
                // through the same onQueryChange path as typing, so no separate reset callback is
                // needed.
                if (browserState.query.isNotEmpty()) {
                    val clearInteraction = remember { MutableInteractionSource() }
                    Icon(
                        painterResource(R.drawable.ic_lucide_x),
                        "Clear",
                        Modifier
                            .size(18.dp)
                            .clickable(interactionSource = clearInteraction, indication = null) { onQueryChange("") },
                        tint = colors.textMuted
                    )
                }
            }
        }

        // Content area
        when {
            // The branches are checked in order: loading comes before error, and error comes
            // before an empty list. A spinner therefore hides an error or old results while a
            // request is running.
            browserState.isLoading -> {
                // weight(1f) makes every content branch fill the height left below the top bar and
                // the search field.
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = colors.accent,
                        strokeWidth = 2.5.dp
                    )
                }
            }

            // The error branch needs only a non-null message. The elvis below is still needed,
            // because a value read through a delegated state property cannot be smart-cast.
            browserState.error != null -> {
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            browserState.error ?: "",
                            color = colors.error,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center
                        )
                        // The retry button uses the same pill shape and press scale as the
                        // download button, and it only calls onRetry.
                        val retryInteraction = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .pressScale(0.95f, retryInteraction)
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.surfaceVariant)
                                .clickable(
                                    interactionSource = retryInteraction,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = onRetry
                                )
                                .padding(horizontal = 20.dp, vertical = 10.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                stringResource(R.string.btn_try_again),
                                color = colors.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }

            // An empty list is reached only when nothing is loading and there is no error, so this
            // message means the search finished with no models.
            browserState.models.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(vertical = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.models_no_results), color = colors.textMuted, fontSize = 14.5.sp)
                }
            }

            else -> {
                // The bottom padding adds the navigation-bar inset to 32.dp, so the last card and
                // the load-more item can scroll clear of the system navigation bar.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(
                        top = 8.dp,
                        bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Items are keyed by repoId, so the remembered flows and interaction sources
                    // stay with their model when the list grows or is reordered; Compose requires
                    // these keys to be unique.
                    items(browserState.models, key = { it.repoId }) { summary ->
                        ModelCardLoader(
                            summary = summary,
                            model = model,
                            onToggle = { onToggleModel(summary) },
                            onDownload = { variant -> onDownloadVariant(summary, variant) }
                        )
                    }
                    // This trailing item works as a load-more trigger. It is composed only when
                    // scrolled near the end of the list, and the effect then calls onLoadMore.
                    item {
                        // The effect is keyed on the list size, so it fires again after each page
                        // is added once the end comes back into view, but not on ordinary
                        // recompositions. Stopping when there are no more pages is left to
                        // onLoadMore.
                        LaunchedEffect(browserState.models.size) { onLoadMore() }
                    }
                }
            }
        }
    }
}

/**
 * Loading a particular model card, driven by observeHuggingFaceModelCardState.
 */
@Composable
internal fun ModelCardLoader(
    summary: HuggingFaceModelSummary,
    model: ModelManagerViewModel,
    onToggle: () -> Unit,
    onDownload: (HuggingFaceGgufVariant) -> Unit
) {
    // The flow is remembered per repoId and view model, so recomposition reuses the same
    // subscription; a new repository or model creates a new one.
    val cardStateFlow = remember(summary.repoId, model) {
        model.observeHuggingFaceModelCardState(summary.repoId)
    }
    // The initial value is read synchronously from the view model, so the card shows its current
    // expanded and download state before the flow's first emission.
    val state by cardStateFlow.collectAsState(initial = model.huggingFaceModelCardState(summary.repoId))

    // This loader only turns card state into ModelSummaryCard arguments; toggling and downloads go
    // straight back to the screen's callbacks.
    ModelSummaryCard(
        summary = summary,
        expanded = state.expanded,
        isLoading = state.loadingVariants,
        variants = state.variants,
        downloadStates = state.downloadStates,
        onToggle = onToggle,
        onDownload = onDownload
    )
}

/**
 * Format a large number with K/M suffix.
 */
fun formatCount(count: Long): String = when {
    // Values from one million up are divided by 1_000_000 and shown with one decimal, for example
    // 1_234_567 gives 1.2M; the text uses the default locale.
    count >= 1_000_000 -> "${"%.1f".format(count / 1_000_000.0)}M"
    // Values from 1_000 up to one million use K with one decimal, for example 1_500 gives 1.5K;
    // anything below 1_000 is printed as a plain integer.
    count >= 1_000 -> "${"%.1f".format(count / 1_000.0)}K"
    else -> count.toString()
}
