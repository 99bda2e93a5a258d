package app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.pressScaleModifier
import app.theme.appColors

/** Shrinks the element to [scale] while [interactionSource] reports a press. */
fun Modifier.pressScale(scale: Float, interactionSource: InteractionSource): Modifier =
    composed { pressScaleModifier(interactionSource, scale).invoke(this) }

/** The outline of an [AppIconButton]. */
enum class IconButtonShape { Round }

/** The look of an [app.compose.ui.ActionButton]: the composer's tool buttons. */
enum class ButtonVariant { Tool }

/** A small icon button on a soft surface, shrinking while pressed. */
@Composable
fun AppIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: IconButtonShape = IconButtonShape.Round,
    contentDescription: String? = null,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val outline: Shape = when (shape) {
        IconButtonShape.Round -> CircleShape
    }
    Box(
        modifier = modifier
            .size(40.dp)
            .pressScale(0.9f, interactionSource)
            .clip(outline)
            .background(appColors().surface2)
            .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
            .semantics { if (contentDescription != null) this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** A modal bottom sheet with a title (and optional subtitle) above its content; nothing shows while not [visible]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    subtitle: String? = null,
    fullHeight: Boolean = false,
    skipPartiallyExpanded: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (!visible) return
    val colors = appColors()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = skipPartiallyExpanded || fullHeight)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.surfaceSolid,
        scrimColor = colors.scrim,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .let { if (fullHeight) it.fillMaxHeight() else it }
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
        ) {
            if (title.isNotEmpty()) {
                Text(title, color = colors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            if (subtitle != null) {
                Text(subtitle, color = colors.text2, fontSize = 14.sp, modifier = Modifier.padding(top = 4.dp))
            }
            Column(modifier = Modifier.padding(top = 16.dp), content = content)
        }
    }
}

/** A yes/no dialog; the confirm button is drawn in the danger colour when [isDestructive]. */
@Composable
fun ConfirmDialog(
    visible: Boolean,
    title: String,
    message: String,
    confirmText: String,
    isDestructive: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String = "Cancel",
) {
    if (!visible) return
    val colors = appColors()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = colors.text) },
        text = { Text(message, color = colors.text2) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText, color = if (isDestructive) colors.danger else colors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismissText, color = colors.text2) } },
        containerColor = colors.surfaceSolid,
    )
}

/**
 * The shape of row [index] in a group of [count] rows: the first rounds its top corners, the last
 * its bottom ones, a lone row all four; inner corners keep a small radius.
 */
fun groupedItemShape(index: Int, count: Int, radius: Dp = 16.dp, innerRadius: Dp = 4.dp): Shape {
    val top = if (index == 0) radius else innerRadius
    val bottom = if (index == count - 1) radius else innerRadius
    return RoundedCornerShape(topStart = top, topEnd = top, bottomStart = bottom, bottomEnd = bottom)
}

/** An indeterminate spinner of the given size. */
@Composable
fun LoadingSpinner(size: Dp = 20.dp, color: Color = appColors().accent, modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier.size(size), color = color, strokeWidth = size / 10)
}

/**
 * A row of [tabs] with the one at [selectedIndex] filled; a tap reports its index to [onSelect].
 * With [equalWidths] every tab takes the same share of the row, else each is as wide as its label.
 */
@Composable
fun SegmentedTabs(
    tabs: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    equalWidths: Boolean = true,
) {
    val colors = appColors()
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(colors.surface2)
            .padding(3.dp),
    ) {
        tabs.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            Box(
                modifier = (if (equalWidths) Modifier.weight(1f) else Modifier)
                    .height(34.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) colors.surfaceSolid else Color.Transparent)
                    .clickable(role = Role.Tab) { onSelect(index) }
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (selected) colors.text else colors.text2,
                    fontSize = 13.5.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/** The soft accent wash drawn behind a screen's content, fading out towards the bottom. */
@Composable
fun ScreenBackdrop(modifier: Modifier = Modifier) {
    val colors = appColors()
    Box(modifier = modifier.background(Brush.verticalGradient(listOf(colors.accentSoft, Color.Transparent))))
}

/** A short message pill that slides in while [visible] and [message] is not null. */
@Composable
fun StatusToast(visible: Boolean, message: String?, modifier: Modifier = Modifier) {
    val colors = appColors()
    AnimatedVisibility(
        visible = visible && message != null,
        modifier = modifier,
        enter = fadeIn() + slideInVertically { it / 2 },
        exit = fadeOut() + slideOutVertically { it / 2 },
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .padding(horizontal = 24.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(colors.surfaceSolid)
                .padding(horizontal = 18.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(message.orEmpty(), color = colors.text, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}
